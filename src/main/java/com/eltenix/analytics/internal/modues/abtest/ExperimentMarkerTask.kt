package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.queue.QueueManager

/**
 * Runs on the incoming queue so the config load is ordered after work already queued there.
 */
internal class ExperimentMarkerTask(private val module: AbTestModule) : () -> Unit {
    override fun invoke() {
        QueueManager.runIncoming(ConfigLoadTask(module))
    }
}
