package com.eltenix.analytics.internal.domain.events.push

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * An opened notification; buttonId names the pressed button, if any. Null fields, and an empty
 * inProgress, are left out of the JSON.
 */
internal class PushOpenedEvent(
    override val code: String,
    val timestamp: Long,
    val sessionId: Long?,
    val notificationId: Int,
    val buttonId: String?,
    val inProgress: List<String>?
) : Event {

    /**
     * The caller supplies timestamp and code, so they are not taken at build time as in most
     * events.
     */
    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("sessionId", sessionId)
        accumulate("notificationId", notificationId)
        accumulate("buttonId", buttonId)
        // An empty list is skipped so that no empty array is sent.
        if (!inProgress.isNullOrEmpty()) accumulate("inProgress", JSONArray(inProgress))
    }.toString()
}
