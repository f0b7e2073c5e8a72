package com.eltenix.analytics.external.people

/**
 * A user's gender. value is what the backend receives; the name is what the SDK stores.
 */
enum class DTDGender(val value: String) {
    /**
     * Renaming a constant changes what gets stored; changing value changes what the backend
     * receives.
     */
    Unknown("unknown"),
    Male("male"),
    Female("female")
}
