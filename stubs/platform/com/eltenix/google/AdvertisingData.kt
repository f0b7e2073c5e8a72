// Stand-in for the maker's com.eltenix.google module, which cannot be had here. It has only the
// members the SDK calls.
package com.eltenix.google

/**
 * The advertising id, or why there is none.
 */
sealed class AdvertisingData {
    data class GoogleAdvertisingId(val token: String, val isLimitAdTrackingEnabled: Boolean) : AdvertisingData()

    data class ExceptionData(val message: String?) : AdvertisingData()
}
