/*
 * Handles user data: fills a missing first version from the current application version, updates
 * audience state, and re-evaluates experiments when no marker is cached.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.backend.repository.UserData

internal class UserDataHandler(private val module: AbTestModule) : (UserData) -> Unit {
    override fun invoke(userData: UserData) = with(module) {
        if (userData.firstVersion == null) {
            userData.firstVersion = projectService.getApplicationData().version
        }
        updateAudienceState(userData)

        val marker = involvedExperiments.tryLoadExperimentMarker()
        if (marker == null) {
            onEventReceived(null)
        }
    }
}
