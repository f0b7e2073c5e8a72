/*
 * Holds either a real-currency payment or a subscription payment as a no-argument function. The
 * payment type picks three things: the method name used in the not-initialized report, the label
 * given to validation, and the exclusion key. Both types otherwise follow the same steps: read the
 * facade's current service, validate, check exclusion, and send.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.correncyPayment.CurrencyPaymentType
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class CurrencyPaymentAction(
    private val owner: AnalyticsFacade,
    private val paymentType: CurrencyPaymentType,
    private val itemId: String,
    private val price: Double,
    private val currencyCode: String,
    private val transactionId: String,
) : () -> Unit {
    override fun invoke() {
        val sink = owner.service
        if (sink == null) {
            // The when covers both enum constants, so each payment type reports its own method
            // name when no service exists.
            when (paymentType) {
                CurrencyPaymentType.REAL_CURRENCY_PAYMENT -> owner.reportNotInitialized("realCurrencyPayment")
                CurrencyPaymentType.SUBSCRIPTION_PAYMENT -> owner.reportNotInitialized("subscriptionPayment")
            }
            return
        }

        // The two branches differ only in the validation label, the exclusion key, and the type
        // passed to the sink. Within an also block, a return leaves invoke, so an excluded payment
        // ends the call. A null validation result skips the block entirely.
        when (paymentType) {
            CurrencyPaymentType.REAL_CURRENCY_PAYMENT ->
                ValidatorRules.validateCurrencyPayment(
                    "RealCurrencyPayment",
                    itemId,
                    price,
                    currencyCode,
                    transactionId,
                )?.also { data ->
                    if (Validator.isExcluded("rp", null)) return
                    // The payment type is passed explicitly so the sink can tell real payments
                    // from subscriptions that share the PaymentData shape.
                    sink.sendPayment(data, CurrencyPaymentType.REAL_CURRENCY_PAYMENT)
                }

            CurrencyPaymentType.SUBSCRIPTION_PAYMENT ->
                ValidatorRules.validateCurrencyPayment(
                    "SubscriptionPayment",
                    itemId,
                    price,
                    currencyCode,
                    transactionId,
                )?.also { data ->
                    if (Validator.isExcluded("sbs", null)) return
                    // This mirrors the real-payment branch but uses the subscription type.
                    sink.sendPayment(data, CurrencyPaymentType.SUBSCRIPTION_PAYMENT)
                }
        }
    }
}
