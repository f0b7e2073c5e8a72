/*
 * Posts a CurrencyAccrualTick onto the incoming queue instead of running the accrual during this
 * call.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.queue.QueueManager

internal class ScheduleCurrencyAccrualTask(
    private val engine: AnalyticsEngine
) : () -> Unit {

    override fun invoke() {
        QueueManager.runIncoming(CurrencyAccrualTick(engine))
    }
}
