/*
 * Holds a list of raw subscription receipts as a no-argument function. Once there is a service, it
 * validates them into JSON objects and sends them unless excluded.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class SubscriptionHistoryAction(
    private val owner: AnalyticsFacade,
    private val receipts: List<String>,
) : () -> Unit {
    override fun invoke() {
        val sink = owner.service
        if (sink == null) {
            owner.reportNotInitialized("subscriptionHistory")
            return
        }
        // Validation turns the strings into the List<JSONObject> that sendSubscriptionHistory
        // expects. A null result means nothing is sent.
        ValidatorRules.validateSubscriptionHistory(receipts)?.let {
            // Like the payment actions, this exclusion check uses no secondary key.
            if (Validator.isExcluded("sbsr", null)) return
            sink.sendSubscriptionHistory(it)
        }
    }
}
