/*
 * Reports reaching a tutorial step, with level, session and started progressions, as a flat JSON
 * object; timestamp is the build time.
 */
package com.eltenix.analytics.internal.domain.events.tutorial

import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.domain.events.accumulateInProgress
import org.json.JSONObject

internal data class TutorialEvent(
    val level: Int,
    val sessionId: Long,
    val step: Int,
    val inProgress: List<String>?
) : Event {
    override val code: String = "tr"
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("level", level)
        accumulate("sessionId", sessionId)
        accumulate("step", step)
        // The "inProgress" key appears only when at least one progression has started.
        accumulateInProgress(inProgress)
    }.toString()
}
