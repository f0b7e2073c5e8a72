package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class SetCurrentLevelTask(
    private val facade: AnalyticsFacade,
    private val level: Int
) : () -> Unit {

    override fun invoke() {
        val sink = facade.service
        if (sink == null) {
            facade.reportNotInitialized("setCurrentLevel")
        } else {
            // Levels outside the bounds MIN_LEVEL and MAX_LEVEL are rejected. The rejection logs a
            // cancellation notice and the level is not set.
            if (Validator.inInterval(
                    "SetCurrentLevel",
                    "The level argument value",
                    level,
                    ValidatorRules.MIN_LEVEL,
                    ValidatorRules.MAX_LEVEL
                )
            ) {
                sink.setLevel(level)
            } else {
                ValidatorRules.notifyThatMethodExecutionWasCanceled("SetCurrentLevel")
            }

        }
    }
}
