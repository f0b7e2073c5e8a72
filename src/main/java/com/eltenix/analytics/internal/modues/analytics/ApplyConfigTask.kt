/*
 * Applies a received config to the engine, clears inactive users' data and resets the history mark
 * when needed, then resets the timers.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.backend.ConfigEntry

internal class ApplyConfigTask(
    private val engine: AnalyticsEngine,
    private val config: ConfigEntry
) : () -> Unit {

    override operator fun invoke() {
        // Checked before applyConfig, so the result reflects the state before the new config is
        // applied.
        val historyNeedReset = engine.subscriptionService.isHistoryNeedReset(config)
        engine.projectService.applyConfig(config)
        if (engine.projectService.checkIfNeedRemoveUsersData(config)) {
            engine.cleanUpInactiveUsers(engine.userService.getInactiveUsers())
        }
        if (historyNeedReset) {
            engine.subscriptionService.resetHistoryMark()
        }
        engine.timerService.resetTimers()
    }
}
