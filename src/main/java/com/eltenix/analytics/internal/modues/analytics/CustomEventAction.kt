/*
 * Holds a named custom event with its parameters as a no-argument function. When run, it needs the
 * facade's current service; it then validates the name and the parameter map and forwards the
 * validated event unless it is excluded.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDCustomEventParameters
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class CustomEventAction(
    private val owner: AnalyticsFacade,
    private val eventName: String,
    private val parameters: DTDCustomEventParameters,
) : () -> Unit {
    override fun invoke() {
        val sink = owner.service
        if (sink == null) {
            owner.reportNotInitialized("customEvent")
            return
        }
        // The exclusion check uses the raw event name. The sink receives the name and parameters
        // taken from the validated event.
        ValidatorRules.validateCustomEvent(eventName, parameters.params)?.let { event ->
            if (Validator.isExcluded("ce", eventName)) return
            sink.sendCustomEvent(event.name, event.params)
        }
    }
}
