package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.backend.repository.UserData

/**
 * Every callback setter accepts null as well as a function.
 */
internal interface IAnalyticsConfigService {
    fun receiveAnalyticsConfig()
    fun receiveUserBackendIds()
    fun resetUserBackendIds()
    fun setOnIdentifiersUpdate(callback: ((Long) -> Unit)?)
    fun setOnConfigReceived(callback: ((ConfigEntry) -> Unit)?)
    /** Called when identification ends: with the user data, or with null when none came. */
    fun setOnUserDataReceived(callback: ((UserData?) -> Unit)?)
}
