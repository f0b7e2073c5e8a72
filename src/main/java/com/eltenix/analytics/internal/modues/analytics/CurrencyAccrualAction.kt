/*
 * Holds a currency accrual as a no-argument function that runs against the facade's current
 * service. If no service exists, the call is reported as not initialized; otherwise the input is
 * validated, passed through the exclusion check, and sent.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class CurrencyAccrualAction(
    private val owner: AnalyticsFacade,
    private val currencyName: String,
    private val amount: Int,
    private val source: String,
    private val accrualType: DTDAccrualType,
) : () -> Unit {
    override fun invoke() {
        val sink = owner.service
        if (sink == null) {
            owner.reportNotInitialized("currencyAccrual")
            return
        }
        // Validation receives the amount widened to Long. The exclusion check is keyed by the raw
        // source, not the validated one.
        ValidatorRules.validateCurrencyAccrual(currencyName, amount.toLong(), source)?.let { data ->
            if (Validator.isExcluded("ca", source)) return
            // The currency name and source come from the validated data. The amount is the
            // constructor's Int widened again, and the accrual type is passed through unchanged.
            sink.sendCurrencyAccrual(data.currencyName, amount.toLong(), data.source, accrualType)
        }
    }
}
