/*
 * Logs a debug line and then asks the engine to send the session's currency accrual.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.logger.Logger

internal class CurrencyAccrualTick(private val engine: AnalyticsEngine) : () -> Unit {

    override fun invoke() {
        Logger.debug("Currency accrual timer tick")
        engine.sendCurrencyAccrualForSession()
    }
}
