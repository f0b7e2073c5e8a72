/*
 * Reports a session's end with its length, level and started progressions; timestamp marks when
 * this event was built, not when the session started.
 */
package com.eltenix.analytics.internal.domain.events.session

import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.domain.events.accumulateInProgress
import org.json.JSONObject

/**
 * The end of a session (user engagement); length is what IActivityService.stopActivity returned.
 */
internal data class SessionEndEvent(
    val sessionId: Long,
    val level: Int,
    val length: Long,
    val inProgress: List<String>?
) : Event {
    override val code: String = "ue"
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("sessionId", sessionId)
        accumulate("level", level)
        // length is written as given; no unit conversion happens here.
        accumulate("length", length)
        // Omitted when inProgress is null or empty.
        accumulateInProgress(inProgress)
    }.toString()
}
