/*
 * Stops activity on the sink if one is set; otherwise it silently does nothing.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class StopActivityDeferred(private val owner: AnalyticsFacade) : () -> Unit {

    override fun invoke() {
        owner.service?.stopActivity()
    }
}
