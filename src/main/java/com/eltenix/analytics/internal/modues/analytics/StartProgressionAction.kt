/*
 * Holds the start of a progression event as a no-argument function. It validates the event name
 * with the result of parameters.clone() and sends the validated parameters under the original
 * name.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class StartProgressionAction(
    private val owner: AnalyticsFacade,
    private val parameters: DTDStartProgressionEventParameters,
    private val eventName: String,
) : () -> Unit {
    override fun invoke() {
        val sink = owner.service
        if (sink == null) {
            owner.reportNotInitialized("startProgressionEvent")
            return
        }
        // Validation returns only the parameters. The sink therefore gets the raw eventName,
        // unlike FinishProgressionAction, which sends the validated name.
        ValidatorRules.validateStartProgressionEvent(eventName, parameters.clone())?.let {
            // This shares the pe exclusion key with the finish event, so a name excluded under pe
            // blocks both.
            if (Validator.isExcluded("pe", eventName)) return
            sink.sendStartProgressionEvent(eventName, it)
        }
    }
}
