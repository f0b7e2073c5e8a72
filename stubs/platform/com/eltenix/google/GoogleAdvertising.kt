// Stand-in for the maker's com.eltenix.google module, which cannot be had here. It answers that no
// advertising id is available, as on a device without Google Play services.
package com.eltenix.google

import android.content.Context

class GoogleAdvertising(private val context: Context) {
    /**
     * Never throws.
     */
    fun getAdvertisingId(): AdvertisingData =
        AdvertisingData.ExceptionData("Google Play services are not available")
}
