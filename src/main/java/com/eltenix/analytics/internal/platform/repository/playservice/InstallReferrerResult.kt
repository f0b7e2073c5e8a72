/*
 * Each outcome is one subtype: Success carries the referrer details, and each object names one
 * kind of failure and carries no data.
 */
package com.eltenix.analytics.internal.platform.repository.playservice

/**
 * The referrer, or why there is none.
 */
sealed class InstallReferrerResult {
    /**
     * Times are in seconds.
     */
    data class Success(
        val installReferrer: String,
        val isInstant: Boolean,
        val referrerClickTime: Long,
        val installBeginTime: Long
    ) : InstallReferrerResult()

    object PermissionDenied : InstallReferrerResult()
    object LibraryMissing : InstallReferrerResult()
    object ServiceDied : InstallReferrerResult()
    object UnknownError : InstallReferrerResult()
    object FeatureNotSupported : InstallReferrerResult()
    object ServiceUnavailable : InstallReferrerResult()
}
