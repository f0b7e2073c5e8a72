/*
 * Retries the offer request while suitable experiments are pending and the activation timer is
 * valid. Once the timer has lapsed and the module is active, it gives up with a change Failure,
 * marks the ids processed and resets the state. With no pending ids, or with a lapsed timer and an
 * inactive module, it does nothing.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.logger.Logger

internal class OfferRetryTask(private val logic: AbTestModule) : () -> Unit {
    override fun invoke() {
        // The id list is read once, so the same ids are both reported and marked.
        val suitableExperiments = logic.suitableExperiments.suitableExperiments
        if (suitableExperiments.isNotEmpty()) {
            if (logic.taskService.activationTask.isTimeoutValid) {
                logic.abTestConfigService.receiveAbBackendOffers()
            } else if (logic.active) {
                val exception = Exception(
                    "[A/B-Test Module] Offer from eltenix not received within the allotted ${logic.taskService.activationTask.holdUpTime} seconds"
                )

                logic.listener?.onChanged(DTDRemoteConfigChangeResult.Failure, exception)
                logic.suitableExperiments.markAsProcessed(suitableExperiments)
                Logger.info("[A/B-Test Module] Suitable experiments [$suitableExperiments] marked as refused")
                AbTestModule.resetExperimentState(logic)
            }
        }
    }
}
