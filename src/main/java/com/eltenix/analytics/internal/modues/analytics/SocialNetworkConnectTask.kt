/*
 * Validates a social network and reports the connection to the sink unless the "sc" event is
 * excluded for that network.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDSocialNetwork
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class SocialNetworkConnectTask(
    private val facade: AnalyticsFacade,
    private val network: DTDSocialNetwork
) : () -> Unit {

    override fun invoke() {
        val sink = facade.service
        if (sink == null) {
            facade.reportNotInitialized("socialNetworkConnect")
        } else {
            // The lambda parameter shadows the property, so the exclusion check and the send both
            // use the validated value, not the constructor argument.
            ValidatorRules.validateSocialNetworkConnect(network)?.let { network ->
                if (!Validator.isExcluded("sc", network)) {
                    sink.sendSocialNetworkConnect(network)
                }
            }
        }
    }
}
