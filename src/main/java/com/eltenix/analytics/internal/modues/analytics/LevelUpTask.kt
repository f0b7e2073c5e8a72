/*
 * Validates a level-up together with its resource balances and sends it to the sink when the "lu"
 * event is not excluded.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.Resources
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class LevelUpTask(
    private val facade: AnalyticsFacade,
    private val level: Int,
    private val resources: Map<String, Long>
) : () -> Unit {

    override fun invoke() {
        val sink = facade.service
        if (sink == null) {
            facade.reportNotInitialized("levelUp")
        } else {
            // The map is copied with toMutableMap, so validation works on a copy and not on the
            // caller's map. A null result means nothing is sent.
            val validResources = ValidatorRules.validateLevelUp(level, Resources(resources.toMutableMap()))
            if (!Validator.isExcluded("lu", null) && validResources != null) {
                sink.sendLevelEvent(level, validResources)
            }
        }
    }
}
