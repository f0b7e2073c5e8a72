package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.queue.QueueManager

internal class DeferredPostTask(
    private val engine: AnalyticsEngine
) : () -> Unit {

    override fun invoke() {
        // Posts ResetTimersTask onto the incoming queue instead of running it here.
        QueueManager.runIncoming(ResetTimersTask(engine))
    }
}
