package com.eltenix.analytics.internal.platform

/**
 * The Huawei advertising token; exception is set when there is none.
 */
internal data class HuaweiTokenData(
    val id: String?,
    val isLAT: Boolean,
    val exception: Exception?
)
