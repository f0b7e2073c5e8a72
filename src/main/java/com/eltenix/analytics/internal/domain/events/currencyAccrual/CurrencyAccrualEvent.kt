package com.eltenix.analytics.internal.domain.events.currencyAccrual

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONObject

/**
 * The accruals gathered since the last one, as `{currency: {source: amount}}`. timestamp is the
 * event's time: when it was built, unless set to the time of the last accrual.
 */
internal data class CurrencyAccrualEvent(
    val level: Int,
    val bought: Map<String, Map<String, Long>>,
    val earned: Map<String, Map<String, Long>>,
    val sessionId: Long
) : Event {
    override val code: String = "ca"
    var timestamp: Long = System.currentTimeMillis()

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("level", level)
        accumulate("sessionId", sessionId)
        accumulate("bought", toJsonObject(bought))
        accumulate("earned", toJsonObject(earned))
    }.toString()

    /**
     * For example, bought {gold: {shop: 5}} gives "bought": {"gold": {"shop": 5}}. An empty map
     * gives {}.
     */
    private fun toJsonObject(accruals: Map<String, Map<String, Long>>): JSONObject = JSONObject().apply {
        accruals.forEach { (currency, sources) ->
            accumulate(currency, JSONObject().apply { sources.forEach { accumulate(it.key, it.value) } })
        }
    }
}
