// Stand-in for the maker's com.eltenix.huawei module, which cannot be had here. It has only the
// members the SDK reads.
package com.eltenix.huawei

/**
 * The Huawei advertising token; exception is set when there is none.
 */
data class HuaweiToken(
    val tokenId: String?,
    val isLimitAdTrackingEnabled: Boolean,
    val exception: Exception?
)
