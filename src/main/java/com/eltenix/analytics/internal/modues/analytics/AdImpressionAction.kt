/*
 * Holds an ad impression report as a no-argument function. The facade's service is read only when
 * the function runs, so the service in place at that time decides the outcome. With no service,
 * the call is reported as not initialized and nothing is sent.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class AdImpressionAction(
    private val owner: AnalyticsFacade,
    private val adNetwork: String,
    private val revenue: Double,
    private val adUnit: String,
    private val placement: String,
) : () -> Unit {
    override fun invoke() {
        val sink = owner.service
        if (sink == null) {
            owner.reportNotInitialized("adImpression")
            return
        }
        // If validation returns null, the impression is dropped without a report. The exclusion
        // check runs only after validation succeeds, and it uses no secondary key.
        ValidatorRules.validateAdImpression(adNetwork, revenue, adUnit, placement)?.let { data ->
            if (Validator.isExcluded("adrv", null)) return
            sink.sendAdImpression(data)
        }
    }
}
