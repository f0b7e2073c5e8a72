package com.eltenix.analytics.internal.domain.events.push

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONObject

/**
 * A push token together with whether notifications are enabled. A null sessionId is left out of
 * the JSON.
 */
internal class PushTokenEvent(
    override val code: String,
    val timestamp: Long,
    val sessionId: Long?,
    val token: String,
    val enabled: Boolean
) : Event {

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("sessionId", sessionId)
        accumulate("token", token)
        // enabled is always written, so a token is sent with false when notifications are off.
        accumulate("enabled", enabled)
    }.toString()
}
