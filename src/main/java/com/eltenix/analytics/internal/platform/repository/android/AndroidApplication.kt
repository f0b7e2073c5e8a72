package com.eltenix.analytics.internal.platform.repository.android

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

/**
 * Reads the host application's package data.
 */
internal class AndroidApplication(private val context: Context) {

    /**
     * Looked up again on every call; nothing is cached.
     */
    private fun packageInfo(): PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

    /**
     * versionName can be null, and it is then reported as "".
     */
    fun getVersionName(): String = packageInfo().versionName ?: ""

    fun getPackageName(): String = context.packageName

    /**
     * Milliseconds since the epoch.
     */
    fun getPackageInstallDate(): Long = packageInfo().firstInstallTime

    /**
     * The package that installed the app (such as the Play Store), or "" if unknown. The system
     * has no install source for an app that no installer put there (NameNotFoundException).
     */
    fun getPackageInstallName(): String {
        val packageManager = context.packageManager
        // getInstallSourceInfo exists only from API 30 (R); older systems use the deprecated call.
        val installer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                packageManager.getInstallSourceInfo(context.packageName).installingPackageName
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        } else {
            @Suppress("DEPRECATION")
            packageManager.getInstallerPackageName(context.packageName)
        }
        // A null from either branch becomes "", so callers never see null.
        return installer ?: ""
    }
}
