/*
 * Tells the sink to start activity. With no sink, nothing happens and nothing is logged.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class StartActivityTask(private val facade: AnalyticsFacade) : () -> Unit {

    override fun invoke() {
        facade.service?.startActivity()
    }
}
