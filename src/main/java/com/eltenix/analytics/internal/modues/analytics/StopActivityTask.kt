/*
 * Tells the sink to stop activity. With no sink, nothing happens and nothing is logged.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class StopActivityTask(private val facade: AnalyticsFacade) : () -> Unit {

    override fun invoke() {
        facade.service?.stopActivity()
    }
}
