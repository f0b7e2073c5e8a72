/*
 * Queues a DisableAndFlushTask, so the disabling and the flush run on the incoming queue.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.queue.QueueManager

internal class ScheduleDisableAndFlushTask(
    private val engine: AnalyticsEngine
) : () -> Unit {

    override fun invoke() {
        QueueManager.runIncoming(DisableAndFlushTask(engine))
    }
}
