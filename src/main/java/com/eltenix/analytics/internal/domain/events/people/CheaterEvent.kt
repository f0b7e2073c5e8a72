/*
 * Records whether the player in a session at a given level is flagged as a cheater, and serializes
 * it as a flat JSON object with code "ch". The construction timestamp is written out, but equals
 * and hashCode leave it out.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONObject

internal class CheaterEvent(
        val sessionId: Long,
        val level: Int,
        val cheater: Boolean
) : Event {
    override val code = "ch"
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String {
        val result = JSONObject()

        result.accumulate("code", code)
        result.accumulate("timestamp", timestamp)
        result.accumulate("sessionId", sessionId)
        result.accumulate("level", level)
        result.accumulate("cheater", cheater)

        return result.toString()
    }

    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        // The Int level is added directly and cheater folds in as 1 or 0, so sessionId 5, level 3
        // and cheater true give (5*31+3)*31+1 = 4899.
        result = result * 31 + level
        result = result * 31 + (if (cheater) 1 else 0)
        return result
    }

    override fun toString(): String {
        val result = StringBuffer()

        result.append("\n\t code: ").append(code).append('\n')
        result.append("\t timestamp: ").append(timestamp).append('\n')

        result.append("\t sessionId: ").append(sessionId).append('\n')
        result.append("\t level: ").append(level).append('\n')
        result.append("\t cheater: ${cheater}\n")

        return result.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CheaterEvent) return false

        if (sessionId != other.sessionId) return false
        if (level != other.level) return false
        if (cheater != other.cheater) return false

        return true
    }
}
