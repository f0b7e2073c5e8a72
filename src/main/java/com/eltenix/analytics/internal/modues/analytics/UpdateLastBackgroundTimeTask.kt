/*
 * Has the engine's activity service record the last background time, and does nothing else.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class UpdateLastBackgroundTimeTask(
    private val engine: AnalyticsEngine
) : () -> Unit {

    override fun invoke() {
        engine.activityService.updateLastBackgroundTime()
    }
}
