/*
 * Reports a level-up with the balance at that moment, optional spend, earned and bought totals,
 * and started progressions, as one JSON object.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONObject

/**
 * A level up. The spend, earned and bought totals are set only for a step of one level.
 */
internal data class LevelEvent(
    val level: Int,
    val sessionId: Long,
    val balance: Resources,
    var spendCurrency: Resources?,
    var earnedCurrency: Resources?,
    var boughtCurrency: Resources?,
    val inProgress: List<String>?
) : Event {
    override val code: String = "lu"
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("level", level)
        accumulate("sessionId", sessionId)
        accumulate("balance", balance.toJsonObject())
        // The three totals are vars read when getJson runs; let takes a stable copy of each, and a
        // null total leaves its key out.
        spendCurrency?.let { accumulate("spendCurrency", it.toJsonObject()) }
        earnedCurrency?.let { accumulate("earnedCurrency", it.toJsonObject()) }
        boughtCurrency?.let { accumulate("boughtCurrency", it.toJsonObject()) }
        accumulateInProgress(inProgress)
    }.toString()
}
