/*
 * Holds a social network post as a no-argument function. When run with a service present, it
 * validates the network and payload, then sends the validated data unless it is excluded.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDSocialNetwork
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class SocialNetworkPostAction(
    private val owner: AnalyticsFacade,
    private val network: DTDSocialNetwork,
    private val payload: String,
) : () -> Unit {
    override fun invoke() {
        val sink = owner.service
        if (sink == null) {
            owner.reportNotInitialized("socialNetworkPost")
            return
        }
        // Unlike most actions here, the exclusion key is taken from the validated data's name
        // rather than from a raw constructor argument. That means validation has to succeed before
        // exclusion can be decided.
        ValidatorRules.validateSocialNetworkPost(network, payload)?.let { data ->
            if (Validator.isExcluded("sp", data.name)) return
            sink.sendSocialNetworkPost(data)
        }
    }
}
