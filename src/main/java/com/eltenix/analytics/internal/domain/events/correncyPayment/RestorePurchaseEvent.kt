/*
 * Wraps the restored purchases, each already a JSONObject, into one event whose "purchases" array
 * keeps their order.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * The restored subscription history, as the receipts' JSON objects.
 */
internal data class RestorePurchaseEvent(
    val purchases: List<JSONObject>,
    val sessionId: Long
) : Event {
    override val code: String = "sbsr"
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("sessionId", sessionId)
        // Unlike inProgress elsewhere, an empty purchases list is still written, as an empty
        // array.
        val purchasesJson = JSONArray()
        purchases.forEach { purchasesJson.put(it) }
        accumulate("purchases", purchasesJson)
    }.toString()
}
