package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.internal.backend.repository.RemoteConfig

internal class RemoteConfigApplier(
    private val module: AbTestModule,
    private val config: RemoteConfig,
) : () -> Unit {

    override fun invoke() = with(module) {
        val experimentMarker = experimentStore.tryLoadExperimentMarker()
        // Success is reported only while no marker is stored and the config task is either still
        // within its timeout or has no hold-up time.
        if (experimentMarker == null) {
            if (tasks.configTask.isTimeoutValid || tasks.configTask.holdUpTime == 0.0) {
                tasks.configTask.stopTask()
                remoteConfigListener?.onReceived(DTDRemoteConfigReceiveResult.Success)
            }
        }

        // Stopped unconditionally so a late response cannot leave the timeout task running.
        tasks.configTask.stopTask()

        val version = controller.abTestsProjectVersion
        val hasActive = config.experiments.any { it.active }

        // With a known project version, the config is re-applied only if the version changed or
        // any experiment is active; an unknown version always applies.
        if (version != null) {
            if (version != config.version || hasActive) {
                controller.apply {
                    applyRemoteConfig(config)
                    applyExperiments(config.experiments)
                }
            }
        } else {
            controller.apply {
                applyRemoteConfig(config)
                applyExperiments(config.experiments)
            }
        }

        controller.createExperimentState()
        applyUserData(null)

        // The marker is re-read because applying the config may have stored one; events are
        // handled only without it.
        val existingMarker = experimentStore.tryLoadExperimentMarker()
        if (existingMarker == null) {
            handleEvent(null)
        }
    }
}
