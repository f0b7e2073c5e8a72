package com.eltenix.analytics.external.analytics

/**
 * Optional details of a started progression (level, quest, ...).
 */
class DTDStartProgressionEventParameters(
    var source: String? = null,
    var difficulty: Int? = null
) {
    /**
     * String and Int? are immutable, so this flat copy shares nothing mutable with the original.
     */
    fun clone(): DTDStartProgressionEventParameters = DTDStartProgressionEventParameters(source, difficulty)
}
