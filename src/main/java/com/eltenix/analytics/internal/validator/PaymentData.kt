package com.eltenix.analytics.internal.validator

/**
 * A validated real-currency or subscription payment.
 */
internal data class PaymentData(
    val productId: String,
    val price: Double,
    val currencyCode: String,
    val orderId: String
)
