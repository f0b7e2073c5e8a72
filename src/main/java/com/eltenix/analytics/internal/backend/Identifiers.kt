package com.eltenix.analytics.internal.backend

/**
 * The ids sent with every backend request: the device and user ids (current and previous) and the
 * ids the backend gave at identification.
 */
internal data class Identifiers(
    val deviceId: String,
    val previousDeviceId: String? = null,
    val userId: String? = null,
    val previousUserId: String? = null,
    val eltenixId: Long? = null,
    val crossPlatformEltenixId: Long? = null,
    val eltenixIdTimestamp: Long? = null
)
