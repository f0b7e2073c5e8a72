/*
 * Reports the resource balance and level, with balance nested as {name: amount}; timestamp is
 * taken at construction.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONObject

internal data class CurrentBalanceEvent(
    val sessionId: Long,
    val balance: Resources,
    val level: Int
) : Event {
    override val code: String = "cb"
    /**
     * Declared in the body, so equals and hashCode ignore it.
     */
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("sessionId", sessionId)
        accumulate("balance", balance.toJsonObject())
        accumulate("level", level)
    }.toString()
}
