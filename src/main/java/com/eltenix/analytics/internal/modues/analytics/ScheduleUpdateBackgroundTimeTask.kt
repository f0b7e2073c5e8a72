/*
 * Queues an UpdateLastBackgroundTimeTask, so the background time is recorded on the incoming
 * queue.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.queue.QueueManager

internal class ScheduleUpdateBackgroundTimeTask(
    private val engine: AnalyticsEngine
) : () -> Unit {

    override fun invoke() {
        QueueManager.runIncoming(UpdateLastBackgroundTimeTask(engine))
    }
}
