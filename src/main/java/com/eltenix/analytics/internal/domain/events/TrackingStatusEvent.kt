/*
 * Records whether tracking is allowed, as an event with code "ts" and a creation timestamp,
 * serialised as JSON by getJson and as indented text by toString.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONObject

internal class TrackingStatusEvent(
    val trackingAllowed: Boolean
) : Event {
    override val code: String
        get() = "ts"
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("trackingAllowed", trackingAllowed)
    }.toString()

    override fun toString(): String = StringBuffer().apply {
            append("\n\t code: ").append(code).append('\n')
            append("\t timestamp: $timestamp\n")
            append("\t trackingAllowed: ").append(trackingAllowed).append('\n')
        }.toString()

    /**
     * Only trackingAllowed is compared and timestamp is ignored; hashCode returns 1 or 0 to match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrackingStatusEvent) return false

        if (trackingAllowed != other.trackingAllowed) return false

        return true
    }

    override fun hashCode(): Int = if (trackingAllowed) 1 else 0
}
