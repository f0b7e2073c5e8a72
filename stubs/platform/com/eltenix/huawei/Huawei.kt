// Stand-in for the maker's com.eltenix.huawei module, which cannot be had here. It answers that no
// Huawei token is available, as on a device without Huawei Mobile Services.
package com.eltenix.huawei

import android.content.Context

/**
 * Building it never throws.
 */
class Huawei(private val context: Context) {
    val token: HuaweiToken = HuaweiToken(
        tokenId = null,
        isLimitAdTrackingEnabled = true,
        exception = IllegalStateException("Huawei Mobile Services are not available")
    )
}
