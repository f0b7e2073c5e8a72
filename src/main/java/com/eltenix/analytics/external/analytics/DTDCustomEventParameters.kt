package com.eltenix.analytics.external.analytics

/**
 * The parameters of a custom event. Values may be strings, numbers or booleans.
 */
class DTDCustomEventParameters(params: Map<String, Any> = emptyMap()) {
    /**
     * toMap makes a copy, so later changes to the caller's map do not reach this event.
     */
    val params: Map<String, Any> = params.toMap()
}
