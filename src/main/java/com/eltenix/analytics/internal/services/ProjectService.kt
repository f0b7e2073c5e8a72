/*
 * Finds or creates the projects row for the factory's app key and that project's device
 * identifiers row, caching both lazily for the service's lifetime. Every other project question is
 * answered from those rows, the stored config or the platform gateway. storedConfig reads the
 * configuration JSON of the project row on each call, so values read through it follow the latest
 * applyConfig. Payment marks are kept as orderId rows per project and filter purchase lists. The
 * tracking switch and referrer flag are boolean columns of the project row, read as false when
 * nothing comes back.
 */
package com.eltenix.analytics.internal.services

import android.util.Base64
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.DTDPlatformOwner
import com.eltenix.analytics.internal.modues.analytics.AnalyticsConstants
import com.eltenix.analytics.internal.platform.ApplicationData
import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.DeviceResolution
import com.eltenix.analytics.internal.platform.GoogleAdvertisingIdResult
import com.eltenix.analytics.internal.platform.gateway.DeviceInfoGateway
import com.eltenix.analytics.internal.platform.repository.RepositoryProvider
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerResult
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerResultListener
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.BooleanColumn
import com.eltenix.analytics.internal.storage.sqlite.EventValue
import com.eltenix.analytics.internal.storage.sqlite.LongColumn
import com.eltenix.analytics.internal.storage.sqlite.NullableTextColumn
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlContract
import com.eltenix.analytics.internal.storage.sqlite.TextColumn
import com.eltenix.analytics.internal.validator.Validator
import org.json.JSONObject
import java.security.MessageDigest
import java.util.UUID

/**
 * The config stored in the project's row. The services that need a config value the interfaces
 * don't carry (session timeout, timer intervals, alwaysNeedRequest) read it here.
 */
internal fun ServicesFactory.storedConfig(): ConfigEntry {
    val column = SelectParameter("configuration", TextColumn)
    val where = listOf(EventParam("_id", EventValue.LongValue(projectService.getProjectId())))
    // Each call queries storage; a missing row gives an empty JSON object, so config values fall
    // back to whatever ConfigEntry derives from {}.
    val json = storage.select(SqlContract.PROJECTS, listOf(column), where).firstOrNull()
        ?.let { (it.findValue("configuration") as EventValue.StringValue).value }
    return ConfigEntry(json ?: "{}")
}

/**
 * The `projects` row of the app key, the device's `deviceIdentifiers` row, the payment marks and
 * what the platform tells about the device.
 */
internal class ProjectService(private val factory: ServicesFactory) : IProjectService {
    private val storage get() = factory.storage
    private val repositoryProvider by lazy { RepositoryProvider(factory.context) }
    private val gateway by lazy { DeviceInfoGateway(repositoryProvider) }
    /**
     * Looked up or created once on first use; every later call reuses this id.
     */
    private val projectRowId: Long by lazy { loadProjectId() }
    /**
     * Loaded or created once; getIdentifiers and getDeviceIdentifiers share this same object.
     */
    private val deviceRow: DeviceIdentifiers by lazy { loadDeviceIdentifiers() }

    private fun projectWhere() = listOf(EventParam("_id", EventValue.LongValue(projectRowId)))

    private fun loadProjectId(): Long {
        val columns = listOf(SelectParameter("_id", LongColumn), SelectParameter("applicationKey", TextColumn))
        // Compared here rather than in SQL, where a text filter becomes a LIKE.
        storage.select(SqlContract.PROJECTS, columns)
            .find { (it.findValue("applicationKey") as EventValue.StringValue).value == factory.appKey }
            ?.let { return (it.findValue("_id") as EventValue.LongValue).value }
        // No row for the key: one is inserted with tracking on and an empty config, and insert's
        // return value becomes the project id.
        return storage.insert(
            SqlContract.PROJECTS,
            listOf(
                EventParam("applicationKey", EventValue.StringValue(factory.appKey)),
                EventParam("trackingAvailable", EventValue.IntValue(1)),
                EventParam("configuration", EventValue.StringValue("{}"))
            )
        )
    }

    /**
     * The device id is the Android id, or a random UUID when there is none. The uuid is the one
     * kept in the elteNixUuid table, made on first use.
     */
    private fun loadDeviceIdentifiers(): DeviceIdentifiers {
        // Only the first saved row for this project is used; with none, a new one is built and
        // saved.
        val where = listOf(EventParam("projectId", EventValue.LongValue(projectRowId)))
        storage.selectModels(SqlContract.DEVICE_IDENTIFIERS, where) { DeviceIdentifiers() }.firstOrNull()
            ?.let { return it }
        return DeviceIdentifiers(
            projectId = projectRowId,
            deviceIdentifier = gateway.deviceConstants.deviceId ?: UUID.randomUUID().toString(),
            uuid = loadEltenixUuid()
        ).also { storage.save(SqlContract.DEVICE_IDENTIFIERS, it) }
    }

    private fun loadEltenixUuid(): String {
        val column = SelectParameter("uuid", NullableTextColumn)
        // The first non-null uuid in _id order wins, otherwise a fresh one is inserted. The table
        // is not filtered by project, so every project on the device shares one uuid.
        storage.select(SqlContract.ELTENIX_UUID, listOf(column), orderBy = "_id")
            .firstNotNullOfOrNull { (it.findValue("uuid") as EventValue.NullableStringValue).value }
            ?.let { return it }
        return UUID.randomUUID().toString().also {
            storage.insert(SqlContract.ELTENIX_UUID, listOf(EventParam("uuid", EventValue.StringValue(it))))
        }
    }

    private fun readBoolean(column: String): Boolean {
        val records = storage.select(SqlContract.PROJECTS, listOf(SelectParameter(column, BooleanColumn)), projectWhere())
        // A missing row or a null value reads as false.
        return (records.firstOrNull()?.findValue(column) as EventValue.BooleanValue?)?.value ?: false
    }

    /**
     * Updates only this project's row.
     */
    private fun writeProject(params: List<EventParam>) {
        storage.update(SqlContract.PROJECTS, params, projectWhere())
    }

    override fun getProjectId(): Long = projectRowId

    /**
     * Combines the cached device row with the active user's ids; an eltenixId of 0 is passed on as
     * null.
     */
    override fun getIdentifiers(): Identifiers {
        val device = deviceRow
        val user = factory.userService.getActiveUser()
        return Identifiers(
            deviceId = device.deviceIdentifier,
            previousDeviceId = device.previousDeviceIdentifier,
            userId = user.userId,
            previousUserId = user.previousUserId,
            eltenixId = device.eltenixId.takeIf { it != 0L },
            crossPlatformEltenixId = device.crossPlatformEltenixId,
            eltenixIdTimestamp = device.eltenixIdTimestamp
        )
    }

    /**
     * Like isUserCounting and getEventsCountToSend, read from storage on each call.
     */
    override fun getNumberOfCurrencies(): Int = factory.storedConfig().numberOfCurrencies

    override fun getDeviceIdentifiers(): DeviceIdentifiers = deviceRow

    override fun getDeviceConstants(): DeviceConstants = gateway.deviceConstants

    override fun getDeviceResolution(): DeviceResolution = gateway.deviceResolution

    override fun getApplicationData(): ApplicationData = gateway.applicationData

    override fun getAdvertisingId(): GoogleAdvertisingIdResult = gateway.advertisingResult

    override fun getDeviceOwner(): DTDPlatformOwner = DTDPlatformOwner.Other

    override fun isRefererSent(): Boolean = readBoolean("isReferralSent")

    override fun setRefererSent(sent: Boolean) {
        writeProject(listOf(EventParam("isReferralSent", EventValue.BooleanValue(sent))))
    }

    /**
     * On success the callback gets the referrer string in Base64 (no line breaks), on the
     * incoming queue. Any other result is only logged.
     */
    override fun getReferrerData(callback: (String) -> Unit) {
        // On success the callback is moved to the incoming queue rather than run on the listener's
        // thread.
        repositoryProvider.referrerSource.requestInstallReferrer(object : InstallReferrerResultListener {
            override fun onResult(result: InstallReferrerResult) {
                if (result is InstallReferrerResult.Success) {
                    val encoded = Base64.encodeToString(result.installReferrer.toByteArray(), Base64.NO_WRAP)
                    QueueManager.runIncoming { callback(encoded) }
                } else {
                    Logger.info("Install referrer is not available: $result")
                }
            }

            // A disconnect only logs; the callback is not called.
            override fun onDisconnected() {
                Logger.info("Install referrer service disconnected")
            }
        })
    }

    /**
     * Re-reads the stored config, so it sees new exclusions only after applyConfig has written
     * them.
     */
    override fun updateValidator() {
        Validator.setExclusions(factory.storedConfig().excluded)
    }

    override fun getTrackingAvailable(): Boolean = readBoolean("trackingAvailable")

    override fun setTrackingAvailable(available: Boolean) {
        writeProject(listOf(EventParam("trackingAvailable", EventValue.BooleanValue(available))))
    }

    /**
     * SHA-256 (hex) of the active userId, or of the device id for the default user.
     */
    override fun getObfuscatedAccountId(): String {
        val user = factory.userService.getActiveUser()
        // A non-default user without a userId hashes the empty string. Each digest byte becomes
        // two lowercase hex digits, giving 64 characters.
        val source = if (user.isDefaultUser) deviceRow.deviceIdentifier else user.userId.orEmpty()
        return MessageDigest.getInstance("SHA-256").digest(source.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    override fun getSDKVersion(): String = AnalyticsConstants.SDK_VERSION

    override fun isUserCounting(): Boolean = factory.storedConfig().userCounting

    override fun getEventsCountToSend(): Int = factory.storedConfig().eventsCountToSend

    /**
     * Reads every order id marked for this project, so each check rescans the table.
     */
    private fun markedOrderIds(): List<String> {
        val where = listOf(EventParam("projectId", EventValue.LongValue(projectRowId)))
        return storage.select(SqlContract.PAYMENT_MARKS, listOf(SelectParameter("orderId", NullableTextColumn)), where)
            .mapNotNull { (it.findValue("orderId") as EventValue.NullableStringValue).value }
    }

    override fun isCurrencyPaymentMarked(orderId: String): Boolean = orderId in markedOrderIds()

    /**
     * Marking the same orderId twice inserts two rows, which isCurrencyPaymentMarked treats like
     * one.
     */
    override fun markCurrencyPayment(orderId: String) {
        storage.insert(
            SqlContract.PAYMENT_MARKS,
            listOf(
                EventParam("projectId", EventValue.LongValue(projectRowId)),
                EventParam("orderId", EventValue.StringValue(orderId))
            )
        )
    }

    /**
     * Drops the receipts whose "orderId" was already sent as a payment.
     */
    override fun getActualPurchaseList(list: List<JSONObject>): List<JSONObject> {
        // Read once for the whole list, not once per receipt.
        val marked = markedOrderIds()
        return list.filter { it.optString("orderId") !in marked }
    }

    override fun applyConfig(config: ConfigEntry) {
        // Config and saved time go in one update; the validator refresh must follow it, since it
        // reads the config back from storage.
        writeProject(
            listOf(
                EventParam("configuration", EventValue.StringValue(config.json)),
                EventParam("savedTime", EventValue.LongValue(System.currentTimeMillis()))
            )
        )
        updateValidator()
    }

    /**
     * Only reports the flag; nothing is removed here.
     */
    override fun checkIfNeedRemoveUsersData(config: ConfigEntry): Boolean = config.removeUsersData
}
