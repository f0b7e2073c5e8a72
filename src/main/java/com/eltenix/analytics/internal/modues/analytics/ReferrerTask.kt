/*
 * Validates referral properties and sends them to the sink unless "rf" events are excluded. With
 * no sink, only the error is logged.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class ReferrerTask(
    private val facade: AnalyticsFacade,
    private val referrer: Map<DTDReferralProperty, String>
) : () -> Unit {

    override fun invoke() {
        val sink = facade.service
        if (sink == null) {
            facade.reportNotInitialized("referrer")
        } else {
            // A null from validation skips the send without any cancellation notice, unlike
            // ReplaceUserIdTask.
            ValidatorRules.validateReferrer(referrer)?.let { referralProperties ->
                if (!Validator.isExcluded("rf", null)) {
                    sink.sendReferralProperties(referralProperties)
                }
            }
        }
    }
}
