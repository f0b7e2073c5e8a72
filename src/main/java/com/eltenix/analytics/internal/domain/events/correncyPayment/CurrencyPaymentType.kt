/*
 * Names two payment kinds: real-currency purchases and subscription payments.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

internal enum class CurrencyPaymentType {
    REAL_CURRENCY_PAYMENT,
    SUBSCRIPTION_PAYMENT
}
