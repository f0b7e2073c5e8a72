/*
 * Both requests send "{}" with the current identifiers, run synchronously on the calling thread,
 * and report through callbacks that are looked up when the answer arrives. Backend ids are kept on
 * the stored device identifiers row: storeIds writes them and calls onIdentifiersUpdate, and
 * resetUserBackendIds clears the same three fields without calling it. In receiveUserBackendIds,
 * onIdentifiersUpdate (when ids came) always runs before onUserDataReceived.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.backend.repository.BackendMessage
import com.eltenix.analytics.internal.backend.repository.EltenixIds
import com.eltenix.analytics.internal.backend.repository.SummaryBackendData
import com.eltenix.analytics.internal.backend.repository.UserData
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.sqlite.SqlContract

/**
 * Asks the backend for the analytics config and for the device's backend ids, on the calling
 * thread, and hands the answers to the callbacks core registered.
 */
internal class AnalyticsConfigService(private val factory: ServicesFactory) : IAnalyticsConfigService {
    private var onIdentifiersUpdate: ((Long) -> Unit)? = null
    private var onConfigReceived: ((ConfigEntry) -> Unit)? = null
    private var onUserDataReceived: ((UserData?) -> Unit)? = null

    private fun message() = BackendMessage("{}", factory.projectService.getIdentifiers())

    override fun receiveAnalyticsConfig() {
        // A failed answer is only logged; onConfigReceived is not called.
        when (val config = factory.backendApi.fetchAnalyticsConfig(factory.appKey, message())) {
            is ConfigEntry -> onConfigReceived?.invoke(config)
            else -> Logger.warning("Analytics config was not received: $config")
        }
    }

    /**
     * Stores the ids that came and reports the eltenixId; then reports the user data, or null
     * when none came.
     */
    override fun receiveUserBackendIds() {
        // Stays null when only ids came or the request failed, so onUserDataReceived still runs
        // once, with null.
        var userData: UserData? = null
        when (val result = factory.backendApi.identify(factory.appKey, message())) {
            is SummaryBackendData -> {
                storeIds(result.userIdentifications)
                userData = result.userData
            }
            is EltenixIds -> storeIds(result)
            is UserData -> userData = result
            else -> Logger.warning("Identification failed: $result")
        }
        onUserDataReceived?.invoke(userData)
    }

    private fun storeIds(ids: EltenixIds) {
        val device = factory.projectService.getDeviceIdentifiers()
        // A missing eltenixId is stored as 0, the same value the reset writes, and 0 is then
        // passed to onIdentifiersUpdate.
        device.eltenixId = ids.eltenixId ?: 0
        device.crossPlatformEltenixId = ids.crossPlatformEltenixId
        device.eltenixIdTimestamp = ids.eltenixIdTimestamp
        factory.storage.save(SqlContract.DEVICE_IDENTIFIERS, device)
        // Called after the save, so a listener that reads the device identifiers sees the new
        // values.
        onIdentifiersUpdate?.invoke(device.eltenixId)
    }

    override fun resetUserBackendIds() {
        val device = factory.projectService.getDeviceIdentifiers()
        device.eltenixId = 0
        device.crossPlatformEltenixId = null
        device.eltenixIdTimestamp = null
        factory.storage.save(SqlContract.DEVICE_IDENTIFIERS, device)
    }

    override fun setOnIdentifiersUpdate(callback: ((Long) -> Unit)?) {
        onIdentifiersUpdate = callback
    }

    override fun setOnConfigReceived(callback: ((ConfigEntry) -> Unit)?) {
        onConfigReceived = callback
    }

    override fun setOnUserDataReceived(callback: ((UserData?) -> Unit)?) {
        onUserDataReceived = callback
    }
}
