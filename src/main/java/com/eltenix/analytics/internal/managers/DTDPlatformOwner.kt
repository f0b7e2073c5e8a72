package com.eltenix.analytics.internal.managers

/**
 * Whose services the device runs: Google's, Huawei's, or neither.
 */
internal enum class DTDPlatformOwner {
    Google,
    Huawei,
    /**
     * Covers devices with neither Google's nor Huawei's services.
     */
    Other
}
