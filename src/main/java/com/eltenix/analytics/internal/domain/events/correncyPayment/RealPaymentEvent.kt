/*
 * Serializes a real-money purchase: price with its currency code, order and product ids, session,
 * level and started progressions. The class is open, and getJson reads code through its virtual
 * getter, so a subclass that overrides code reuses this exact layout.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.domain.events.accumulateInProgress
import org.json.JSONObject

/**
 * A purchase paid in real money. A subscription payment has the same fields under its own code.
 */
internal open class RealPaymentEvent(
    val sessionId: Long,
    val level: Int,
    val price: Double,
    val orderId: String,
    val productId: String,
    val currencyCode: String,
    val inProgress: List<String>?
) : Event {
    override val code: String = "rp"
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("sessionId", sessionId)
        accumulate("level", level)
        // A NaN or infinite price makes org.json throw a JSONException.
        accumulate("price", price)
        accumulate("orderId", orderId)
        accumulate("productId", productId)
        accumulate("currencyCode", currencyCode)
        accumulateInProgress(inProgress)
    }.toString()
}
