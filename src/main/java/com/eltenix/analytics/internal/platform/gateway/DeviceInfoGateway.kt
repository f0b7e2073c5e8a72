/*
 * Gathers app, device, screen and advertising-identifier details into snapshot objects, reading
 * the repositories handed in through RepositoryProvider. Each property is lazy: its calls run on
 * first read, on the reading thread, and the result is cached for the gateway's lifetime, so later
 * changes such as a new language or time zone are not picked up. Kotlin's default synchronized
 * lazy mode builds each snapshot only once even under concurrent first reads.
 */
package com.eltenix.analytics.internal.platform.gateway

import com.eltenix.analytics.internal.modues.analytics.AnalyticsConstants
import com.eltenix.analytics.internal.platform.ApplicationData
import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.DeviceResolution
import com.eltenix.analytics.internal.platform.GoogleAdvertisingIdResult
import com.eltenix.analytics.internal.platform.HuaweiTokenData
import com.eltenix.analytics.internal.platform.repository.RepositoryProvider
import com.eltenix.analytics.internal.platform.repository.utils.RootDetector
import com.eltenix.google.AdvertisingData
import com.eltenix.google.GoogleAdvertising

internal class DeviceInfoGateway(private val repositoryDI: RepositoryProvider) {
    val applicationData by lazy {
        // Combines the host app's package details with this SDK's version constants, and sets
        // source to the literal "Unity" for every instance.
        ApplicationData(
            version = repositoryDI.applicationRepository.androidApplication.getVersionName(),
            packageName = repositoryDI.applicationRepository.androidApplication.getPackageName(),
            packageInstallDate = repositoryDI.applicationRepository.androidApplication.getPackageInstallDate(),
            installerPackageName = repositoryDI.applicationRepository.androidApplication.getPackageInstallName(),
            sdkVersion = AnalyticsConstants.SDK_VERSION,
            sdkVersionInteger = AnalyticsConstants.SDK_VERSION_CODE,
            source = "Unity"
        )
    }

    val deviceConstants by lazy {
        // The root check and every device lookup here run only when this property is first read,
        // then stay fixed.
        DeviceConstants(
            deviceId = repositoryDI.deviceRepository.androidContextAPI.getDeviceId(),
            osVersion = repositoryDI.deviceRepository.androidConstants.getSystemVersion(),
            deviceIdGenerated = repositoryDI.deviceRepository.elteNixUdid.getUdid(),
            isRooted = RootDetector.isRooted(),
            lang = repositoryDI.deviceRepository.androidContextAPI.getLang(),
            localMacAddress = repositoryDI.deviceRepository.androidContextAPI.getLocalMacAddress(),
            manufacturer = repositoryDI.deviceRepository.androidConstants.getManufacturer(),
            deviceName = repositoryDI.deviceRepository.androidConstants.getDeviceName(),
            carrierName = repositoryDI.deviceRepository.androidContextAPI.getCarrierName(),
            os = "Android",
            timeZone = repositoryDI.deviceRepository.androidConstants.getTimeZone(),
            userAgent = repositoryDI.deviceRepository.androidContextAPI.getUserAgent()
        )
    }

    val deviceResolution by lazy {
        DeviceResolution(
            screenDPI = repositoryDI.deviceRepository.androidContextAPI.getDensityDpi(),
            screenInches = repositoryDI.deviceRepository.androidContextAPI.getDisplaySize(),
            screenResolution = repositoryDI.deviceRepository.androidContextAPI.getResolution()
        )
    }

    val advertisingResult by lazy {
        // Queries the advertising id on first read and maps the library's result into this
        // module's own result type. Because this when is an expression, the compiler requires a
        // branch for every AdvertisingData subtype, so a new subtype needs a branch here.
        when (val result = GoogleAdvertising(
            repositoryDI.contextHolder.context
        ).getAdvertisingId()) {
            is AdvertisingData.GoogleAdvertisingId -> GoogleAdvertisingIdResult.AdvertisingId(
                id = result.token,
                isLAT = result.isLimitAdTrackingEnabled
            )
            is AdvertisingData.ExceptionData -> GoogleAdvertisingIdResult.ExceptionData(result.message)
        }
    }

    val huaweiTokenData by lazy {
        // Copies the three token fields into HuaweiTokenData, keeping any exception as a value
        // beside the id instead of rethrowing it.
        repositoryDI.huaweiHolder.huawei.token.let {
            HuaweiTokenData(
                id = it.tokenId,
                isLAT = it.isLimitAdTrackingEnabled,
                exception = it.exception
            )
        }
    }
}
