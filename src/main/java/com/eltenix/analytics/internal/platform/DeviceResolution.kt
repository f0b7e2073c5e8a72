package com.eltenix.analytics.internal.platform

/**
 * The screen: density in dpi, diagonal in inches, and "WxH" in pixels.
 */
internal data class DeviceResolution(
    val screenDPI: Int,
    val screenInches: Double,
    val screenResolution: String
)
