/*
 * Applies a received remote config on the module. It may report success, applies the config and
 * experiments when needed, then rebuilds experiment and audience state. It re-evaluates
 * experiments only if no marker is cached.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.internal.backend.repository.RemoteConfig

internal class RemoteConfigApplier(
    private val module: AbTestModule,
    private val config: RemoteConfig,
) : () -> Unit {

    override fun invoke() = with(module) {
        val experimentMarker = involvedExperiments.tryLoadExperimentMarker()
        // With no cached marker, success is reported only while the config task's timeout is still
        // valid or its hold-up time was zero.
        if (experimentMarker == null) {
            if (taskService.configTask.isTimeoutValid || taskService.configTask.holdUpTime == 0.0) {
                taskService.configTask.stopTask()
                listener?.onReceived(DTDRemoteConfigReceiveResult.Success)
            }
        }

        taskService.configTask.stopTask()

        val version = remoteConfigService.abTestsProjectVersion
        val hasActive = config.abTests.any { it.isTesting }

        if (version != null) {
            // Applies again unless the stored version equals config.timestamp and nothing is
            // testing: stored 100, timestamp 100 and no testing experiment means it is skipped.
            if (version != config.timestamp || hasActive) {
                remoteConfigService.apply {
                    applyRemoteConfig(config)
                    applyExperiments(config.abTests)
                }
            }
        } else {
            remoteConfigService.apply {
                applyRemoteConfig(config)
                applyExperiments(config.abTests)
            }
        }

        remoteConfigService.createExperimentState()
        updateAudienceState(null)

        val existingMarker = involvedExperiments.tryLoadExperimentMarker()
        if (existingMarker == null) {
            onEventReceived(null)
        }
    }
}
