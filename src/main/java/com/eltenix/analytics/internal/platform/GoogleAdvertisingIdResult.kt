package com.eltenix.analytics.internal.platform

/**
 * The Google advertising id, or why there is none.
 */
internal sealed class GoogleAdvertisingIdResult {
    /**
     * isLAT: the user limited ad tracking.
     */
    data class AdvertisingId(val id: String, val isLAT: Boolean) : GoogleAdvertisingIdResult()

    /**
     * Holds only the exception's message, which may be null.
     */
    data class ExceptionData(val message: String?) : GoogleAdvertisingIdResult()
}
