/*
 * Event recording whether the user is a tester, along with session and level, stamped with its
 * creation time. getJson and toString render the same five fields.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONObject

data class TesterEvent(
    val sessionId: Long,
    val level: Int,
    val tester: Boolean,
) : Event {
    override val code = "tstr"
    /**
     * code and timestamp are body properties, so the data-class equals, hashCode and copy ignore
     * them. A copy gets a fresh time.
     */
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String {
        val obj = JSONObject()
        obj
            .accumulate("code", code)
            .accumulate("timestamp", timestamp)
            .accumulate("sessionId", sessionId)
            .accumulate("level", level)
            .accumulate("tester", tester)
        return obj.toString()
    }

    override fun toString(): String {
        val stringBuffer = StringBuffer()
        stringBuffer.append("\n\t code: $code\n")
            .append("\t timestamp: $timestamp\n")
            .append("\t sessionId: $sessionId\n")
            .append("\t level: $level\n")
            .append("\t tester: $tester\n")
        return stringBuffer.toString()
    }
}
