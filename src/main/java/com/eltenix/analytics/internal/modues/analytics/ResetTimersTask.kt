/*
 * Resets the request and alive timers only while tracking is available and the activity service
 * reports active; otherwise it does nothing.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class ResetTimersTask(private val engine: AnalyticsEngine) : () -> Unit {

    override fun invoke() {
        if (engine.projectService.getTrackingAvailable() && engine.activityService.isActive()) {
            engine.timerService.resetRequestTimer()
            engine.timerService.resetAliveTimer()
        }
    }
}
