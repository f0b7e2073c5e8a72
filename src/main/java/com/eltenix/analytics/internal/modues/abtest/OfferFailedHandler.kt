package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.queue.QueueManager

/**
 * Runs on the incoming queue so the offer retry is ordered after work already queued there.
 */
internal class OfferFailedHandler(private val module: AbTestModule) : () -> Unit {
    override fun invoke() {
        // The retry is only queued here and never runs on the caller's thread.
        QueueManager.runIncoming(OfferRetryTask(module))
    }
}
