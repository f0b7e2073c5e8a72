/*
 * Holds a tutorial step as a no-argument function. It validates the step against the facade's
 * current service and sends the validated step unless it is excluded.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class TutorialAction(
    private val owner: AnalyticsFacade,
    private val tutorialStep: Int,
) : () -> Unit {
    override fun invoke() {
        val sink = owner.service
        if (sink == null) {
            owner.reportNotInitialized("tutorial")
            return
        }
        // The validated step is used for both the exclusion check and the sent value, so the raw
        // tutorialStep plays no part past validation.
        ValidatorRules.validateTutorial(tutorialStep)?.let { validStep ->
            if (Validator.isExcluded("tr", validStep)) return
            sink.sendTutorial(validStep)
        }
    }
}
