/*
 * Handles the backend's reply to an offer request on the incoming queue. The when branches are
 * checked in order. An empty reply means refusal, and a reply that arrives while the activation
 * timer still runs is accepted. A reply after the timer has run out is treated as a timeout only
 * while the module is active; an inactive module with an expired timer gets no action.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.backend.repository.InvolvedExperiment
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker
import com.eltenix.analytics.internal.domain.events.abTests.SuitableExperiments
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager

internal class OfferDispatcher(private val logic: AbTestModule) :
    (List<InvolvedExperiment>, SuitableExperiments) -> Unit {
    override fun invoke(involvedExp: List<InvolvedExperiment>, suitableExp: SuitableExperiments) {
        QueueManager.runIncoming {
            when {
                // Refused ids are recorded in the remote config service, while the timeout branch
                // only marks them processed.
                involvedExp.isEmpty() -> {
                    val exception = Exception(
                        "[A/B-Test Module] Server refused to conduct the experiment"
                    )

                    logic.listener?.onChanged(DTDRemoteConfigChangeResult.Failure, exception)
                    logic.taskService.activationTask.stopTask()
                    logic.remoteConfigService.markAsRefused(suitableExp.suitableExperiments)
                    AbTestModule.resetExperimentState(logic)
                    Logger.error(
                        "[A/B-Test Module] Suitable experiments [${suitableExp.suitableExperiments}] marked as refused"
                    )
                }

                logic.taskService.activationTask.isTimeoutValid -> {
                    // Only the first involved experiment is used and any others are ignored. Its
                    // marker is cached before applyExperiment, which may cancel it again.
                    involvedExp.firstOrNull()?.let {
                        val marker = ExperimentMarker(it.id, it.group)

                        Logger.info(
                            "[A/B-Test Module] Offer accept experiment id:[${it.id}] group:[${it.group}]"
                        )

                        logic.involvedExperiments.cacheExperimentMarker(marker)
                        logic.applyExperiment(marker)
                    }
                }

                logic.active -> {
                    // The failure is reported first; the ids are marked processed and the state
                    // reset after.
                    val exception = Exception(
                        "[A/B-Test Module] Offer from eltenix not received within the allotted " +
                               "${logic.taskService.activationTask.holdUpTime} seconds"
                    )

                    logic.listener?.onChanged(DTDRemoteConfigChangeResult.Failure, exception)
                    logic.suitableExperiments.markAsProcessed(suitableExp.suitableExperiments)
                    Logger.info(
                        "[A/B-Test Module] Suitable experiments [${suitableExp.suitableExperiments}] marked as refused"
                    )

                    AbTestModule.resetExperimentState(logic)
                }
            }
        }
    }
}
