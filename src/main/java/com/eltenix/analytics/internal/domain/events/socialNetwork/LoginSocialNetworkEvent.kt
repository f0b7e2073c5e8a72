/*
 * Reports a login to a social network by its name, with level, session and any started
 * progressions, as a flat JSON object.
 */
package com.eltenix.analytics.internal.domain.events.socialNetwork

import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.domain.events.accumulateInProgress
import org.json.JSONObject

/**
 * A connection to the named social network.
 */
internal data class LoginSocialNetworkEvent(
    val level: Int,
    val sessionId: Long,
    val name: String,
    val inProgress: List<String>?
) : Event {
    override val code: String = "sc"
    /**
     * Taken at construction; as a body property it is not compared by equals or kept by copy.
     */
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("level", level)
        accumulate("sessionId", sessionId)
        accumulate("name", name)
        accumulateInProgress(inProgress)
    }.toString()
}
