/*
 * Holds the end of a progression event as a no-argument function. It validates the event name
 * together with the result of parameters.clone(), then sends the event name and parameters taken
 * from the validated state.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class FinishProgressionAction(
    private val owner: AnalyticsFacade,
    private val parameters: DTDFinishProgressionEventParameters,
    private val eventName: String,
) : () -> Unit {
    override fun invoke() {
        val sink = owner.service
        if (sink == null) {
            owner.reportNotInitialized("finishProgressionEvent")
            return
        }
        // The exclusion key pe is shared with StartProgressionAction and is applied to the raw
        // event name. The sink instead receives state.eventName and state.parameters from the
        // validated result.
        ValidatorRules.validateFinishProgressionEvent(eventName, parameters.clone())?.let { state ->
            if (Validator.isExcluded("pe", eventName)) return
            sink.sendFinishProgressionEvent(state.eventName, state.parameters)
        }
    }
}
