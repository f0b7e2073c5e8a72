package com.eltenix.analytics.external.analytics

/**
 * Told the device's eltenixId once the backend has assigned one (never 0).
 */
interface DTDIdentifiersListener {
    /**
     * DeviceIdentifiers uses 0 to mean no id is assigned yet, so 0 is never a valid value here.
     */
    fun didReceiveEltenixId(eltenixId: Long)
}
