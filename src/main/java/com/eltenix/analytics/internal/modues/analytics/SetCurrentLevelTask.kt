package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class SetCurrentLevelTask(
    private val facade: AnalyticsFacade,
    private val level: Int
) : () -> Unit {

    override fun invoke() {
        val s = facade.service
        if (s == null) {
            facade.reportNotInitialized("setCurrentLevel")
        } else {
            // Levels outside the bounds 1 and Int.MAX_VALUE - 1 are rejected. The rejection logs a
            // cancellation notice and the level is not set.
            if (Validator.inInterval(
                    "SetCurrentLevel",
                    "The level argument value",
                    level,
                    1,
                    Int.MAX_VALUE - 1
                )
            ) {
                s.setLevel(level)
            } else {
                ValidatorRules.notifyThatMethodExecutionWasCanceled("SetCurrentLevel")
            }

        }
    }
}
