/*
 * Resets A/B test state after the user changes and receives the previous user. It acts only when a
 * listener is set and the user is counted. It stops activation, clears audience marks, cached
 * markers and temporary processing, stops the active experiment and rebuilds state for the new
 * user.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.domain.User

internal class UserChangeHandler(private val module: AbTestModule) : (User) -> Unit {
    override fun invoke(previousUser: User) = with(module) {
        if (listener != null && projectService.isUserCounting()) {
            if (listener != null) {
                taskService.activationTask.stopTask()
                stopped = false
                suitableExperiments.removeAudienceCheckMarks()
                eventController.experimentMarker = null
                eventController.eventProvider = null
                involvedExperiments.cacheExperimentMarker(null)
                suitableExperiments.clearTemporaryProcessedExperiments()
                involvedExperiments.stopActiveExperiment()
                remoteConfigService.createExperimentState()
                attachEventProvider()
                // If the new user has a marker, that experiment resumes. Otherwise config is
                // prepared again; if the previous user was in a group, remote config parameters
                // are cleared and the listener is told of the change first.
                val marker = involvedExperiments.tryLoadExperimentMarker()
                if (marker != null) {
                    startExperimentActivation(marker)
                } else {
                    val previousUserInvolved = involvedExperiments.isUserHasInvolvedGroup(previousUser)
                    if (previousUserInvolved) {
                        userConfig.clearRemoteConfigParameters()
                        listener?.onPrepareToChange()
                        listener?.onChanged(DTDRemoteConfigChangeResult.Success)
                        prepareConfig()
                    } else {
                        prepareConfig()
                    }
                }
            }
        }
    }
}
