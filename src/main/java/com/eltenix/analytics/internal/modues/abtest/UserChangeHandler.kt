package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.domain.User

internal class UserChangeHandler(private val module: AbTestModule) : (User) -> Unit {
    override fun invoke(previousUser: User) = with(module) {
        // Nothing is reset unless a listener exists and the user is counted.
        if (remoteConfigListener != null && appState.isUserCounting()) {
            if (remoteConfigListener != null) {
                // Clears the activation task, pending flag, audience marks and both cached and
                // held markers before rebuilding state, so the new user starts with no experiment.
                tasks.activationTask.stopTask()
                activationPending = false
                audienceChecks.removeAudienceCheckMarks()
                markerHolder.experimentMarker = null
                markerHolder.eventProvider = null
                experimentStore.cacheExperimentMarker(null)
                audienceChecks.clearTemporaryProcessedExperiments()
                experimentStore.stopActiveExperiment()
                controller.createExperimentState()
                refreshState()
                val marker = experimentStore.tryLoadExperimentMarker()
                // A marker stored for the new user is applied instead of loading config.
                if (marker != null) {
                    applyExperimentMarker(marker)
                } else {
                    val previousUserInvolved = experimentStore.isUserHasInvolvedGroup(previousUser)
                    // If the previous user was in a group, its parameters are cleared and the
                    // listener told of the change before reloading.
                    if (previousUserInvolved) {
                        remoteConfigStore.clearRemoteConfigParameters()
                        remoteConfigListener?.onPrepareToChange()
                        remoteConfigListener?.onChanged(DTDRemoteConfigChangeResult.Success)
                        loadRemoteConfig()
                    } else {
                        loadRemoteConfig()
                    }
                }
            }
        }
    }
}
