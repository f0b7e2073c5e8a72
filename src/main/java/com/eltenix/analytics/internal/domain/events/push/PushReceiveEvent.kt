package com.eltenix.analytics.internal.domain.events.push

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * A received notification. Null fields, and an empty inProgress, are left out of the JSON.
 */
internal class PushReceiveEvent(
    override val code: String,
    val timestamp: Long,
    val sessionId: Long?,
    val notificationId: Int,
    val inProgress: List<String>?
) : Event {

    /**
     * Same shape as PushOpenedEvent without buttonId. A null sessionId is dropped by accumulate,
     * not written as null.
     */
    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("sessionId", sessionId)
        accumulate("notificationId", notificationId)
        if (!inProgress.isNullOrEmpty()) accumulate("inProgress", JSONArray(inProgress))
    }.toString()
}
