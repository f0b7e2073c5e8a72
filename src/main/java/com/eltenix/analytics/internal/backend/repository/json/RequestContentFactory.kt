/*
 * Builds a JsonRequestContent from a JSON body and an Identifiers set, turning each identifier
 * into a header. DeviceId is always present, and the other ids are added only when they are
 * non-null.
 */
package com.eltenix.analytics.internal.backend.repository.json

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.backend.repository.JsonRequestContent
import com.eltenix.analytics.internal.network.IRequestContent

internal class RequestContentFactory : IRequestContentFactory {

    override fun createRequestContent(
        json: String,
        ids: Identifiers
    ): IRequestContent {
        return JsonRequestContent(
            input = json,
            headers = mutableMapOf("DeviceId" to ids.deviceId).apply {
                ids.previousDeviceId
                    ?.let { set("PreviousDeviceId", it) }
                ids.userId
                    ?.let { set("UserId", it) }
                ids.previousUserId
                    ?.let { set("PreviousUserId", it) }
                // These three values are converted to strings and are not in JsonRequestContent's
                // base64 key list, so getBase64Headers passes them through unchanged.
                ids.eltenixId
                    ?.toString()
                    ?.let { set("EltenixId", it) }
                ids.crossPlatformEltenixId
                    ?.toString()
                    ?.let { set("CrossPlatformEltenixId", it) }
                ids.eltenixIdTimestamp
                    ?.toString()
                    ?.let { set("EltenixIdTimestamp", it) }

                set("X-Id-Encoding", "base64")
            }
        )
    }
}
