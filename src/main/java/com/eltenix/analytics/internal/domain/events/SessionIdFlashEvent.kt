package com.eltenix.analytics.internal.domain.events

import org.json.JSONObject

/**
 * The alive signal of a running session; sent at once, never stored.
 */
internal data class SessionIdFlashEvent(
    val sessionId: Long
) : Event {
    override val code: String = "al"
    /**
     * Taken when the event is built. It is outside the constructor, so equals ignores it.
     */
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("sessionId", sessionId)
    }.toString()
}
