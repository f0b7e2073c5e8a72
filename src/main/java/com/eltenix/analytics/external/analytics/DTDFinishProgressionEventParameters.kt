package com.eltenix.analytics.external.analytics

/**
 * The outcome of a progression. A duration of 0 or less (seconds) lets the SDK measure it from the
 * start; spent and earned map currency names to amounts.
 */
class DTDFinishProgressionEventParameters(
    var successfulCompletion: Boolean,
    var duration: Int = 0,
    var spent: MutableMap<String, Long> = mutableMapOf(),
    var earned: MutableMap<String, Long> = mutableMapOf()
) {
    /**
     * A copy with its own spent and earned maps.
     */
    fun clone(): DTDFinishProgressionEventParameters = DTDFinishProgressionEventParameters(
        successfulCompletion,
        duration,
        spent.toMutableMap(),
        earned.toMutableMap()
    )
}
