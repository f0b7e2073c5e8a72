/*
 * Request payload of SDK, app and language versions; the public constructor always sets
 * categoriesVersion to 0.
 */
package com.eltenix.analytics.internal.modues.messaging.objects

internal data class MessagingRequestObject private constructor(val sdkVersion : String, val sdkCodeVersion: Long, val appVersion: String, val categoriesVersion: Int, val language : String) {
    constructor(sdkVersion: String, sdkCodeVersion: Long, appVersion: String, language: String) : this(sdkVersion, sdkCodeVersion, appVersion, 0, language)
}
