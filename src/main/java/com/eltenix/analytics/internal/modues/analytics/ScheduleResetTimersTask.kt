/*
 * Queues a ResetTimersTask. The tracking and activity checks happen only when that task runs.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.queue.QueueManager

internal class ScheduleResetTimersTask(private val engine: AnalyticsEngine) : () -> Unit {

    override fun invoke() {
        QueueManager.runIncoming(ResetTimersTask(engine))
    }
}
