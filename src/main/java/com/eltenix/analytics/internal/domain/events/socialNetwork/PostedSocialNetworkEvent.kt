/*
 * Reports a post to a social network, carrying the network name and the reason given for the post,
 * plus level, session and started progressions.
 */
package com.eltenix.analytics.internal.domain.events.socialNetwork

import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.domain.events.accumulateInProgress
import org.json.JSONObject

/**
 * A post to the named social network, with its reason.
 */
internal data class PostedSocialNetworkEvent(
    val level: Int,
    val sessionId: Long,
    val name: String,
    val reason: String,
    val inProgress: List<String>?
) : Event {
    override val code: String = "sp"
    /**
     * Set when the object is built; equals and copy ignore it, since it is declared in the body.
     */
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("level", level)
        accumulate("sessionId", sessionId)
        accumulate("name", name)
        accumulate("reason", reason)
        accumulateInProgress(inProgress)
    }.toString()
}
