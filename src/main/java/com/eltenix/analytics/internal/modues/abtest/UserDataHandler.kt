package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.backend.repository.UserData

internal class UserDataHandler(private val module: AbTestModule) : (UserData) -> Unit {
    override fun invoke(userData: UserData) = with(module) {
        // Fills a missing app version from current app data before the user data is applied.
        if (userData.appVersion == null) {
            userData.appVersion = appState.appData.appVersion
        }
        applyUserData(userData)

        // Event handling waits while a marker is stored.
        val marker = experimentStore.tryLoadExperimentMarker()
        if (marker == null) {
            handleEvent(null)
        }
    }
}
