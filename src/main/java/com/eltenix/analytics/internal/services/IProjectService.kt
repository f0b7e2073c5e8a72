/*
 * Contract for project- and device-level data: the project row id, identifiers, device and
 * application facts from the platform, the tracking switch, referrer and payment marks, and the
 * stored config with values read from it.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.managers.DTDPlatformOwner
import com.eltenix.analytics.internal.platform.ApplicationData
import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.DeviceResolution
import com.eltenix.analytics.internal.platform.GoogleAdvertisingIdResult
import org.json.JSONObject

internal interface IProjectService {
    fun getProjectId(): Long
    fun getIdentifiers(): Identifiers
    fun getNumberOfCurrencies(): Int
    fun getDeviceIdentifiers(): DeviceIdentifiers
    fun getDeviceConstants(): DeviceConstants
    fun getDeviceResolution(): DeviceResolution
    fun getApplicationData(): ApplicationData
    fun getAdvertisingId(): GoogleAdvertisingIdResult
    fun getDeviceOwner(): DTDPlatformOwner
    fun isRefererSent(): Boolean
    fun setRefererSent(sent: Boolean)
    /**
     * The callback may run later, on another queue, or not at all.
     */
    fun getReferrerData(callback: (String) -> Unit)
    fun updateValidator()
    fun getTrackingAvailable(): Boolean
    fun setTrackingAvailable(available: Boolean)
    fun getObfuscatedAccountId(): String
    fun getSDKVersion(): String
    fun isUserCounting(): Boolean
    fun getEventsCountToSend(): Int
    fun isCurrencyPaymentMarked(orderId: String): Boolean
    fun markCurrencyPayment(orderId: String)
    /**
     * Returns the receipts whose orderId has not been marked as paid.
     */
    fun getActualPurchaseList(list: List<JSONObject>): List<JSONObject>
    fun applyConfig(config: ConfigEntry)
    /**
     * Reads whether the config asks for users' data to be removed.
     */
    fun checkIfNeedRemoveUsersData(config: ConfigEntry): Boolean
}
