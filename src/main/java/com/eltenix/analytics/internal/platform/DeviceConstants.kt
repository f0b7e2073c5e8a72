package com.eltenix.analytics.internal.platform

/**
 * Device values that do not change while the app runs. deviceId is the Android id;
 * deviceIdGenerated is derived from the build fields; timeZone is the UTC offset in minutes.
 */
internal data class DeviceConstants(
    val deviceId: String?,
    val osVersion: String,
    val deviceIdGenerated: String,
    val isRooted: Boolean,
    val lang: String,
    val localMacAddress: String?,
    val manufacturer: String,
    val deviceName: String,
    val carrierName: String?,
    val os: String,
    val timeZone: Int,
    val userAgent: String?
)
