/*
 * Passes all its arguments straight to RealPaymentEvent and overrides only code; the base getJson
 * reads the overridden value, so the output carries "sbs".
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

/**
 * A subscription paid in real money.
 */
internal class SubscriptionPaymentEvent(
    sessionId: Long,
    level: Int,
    price: Double,
    orderId: String,
    productId: String,
    currencyCode: String,
    inProgress: List<String>?
) : RealPaymentEvent(sessionId, level, price, orderId, productId, currencyCode, inProgress) {
    override val code: String = "sbs"
}
