package com.eltenix.analytics.internal.platform

/**
 * The host application and the SDK that runs in it.
 */
internal data class ApplicationData(
    val version: String,
    val packageName: String,
    val packageInstallDate: Long,
    val installerPackageName: String,
    val sdkVersion: String,
    val sdkVersionInteger: Long,
    val source: String
)
