/*
 * Reports a session's start. Unlike most events here, timestamp comes from the caller, so it is a
 * constructor property and counts in equals and copy.
 */
package com.eltenix.analytics.internal.domain.events.session

import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.domain.events.accumulateInProgress
import org.json.JSONObject

/**
 * The start of a session; timestamp is the session's start time.
 */
internal data class SessionStartEvent(
    val sessionId: Long,
    val timestamp: Long,
    val level: Int,
    val inProgress: List<String>?
) : Event {
    override val code: String = "ss"

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("sessionId", sessionId)
        accumulate("level", level)
        // A null or empty inProgress leaves the key out.
        accumulateInProgress(inProgress)
    }.toString()
}
