/*
 * Asks the sink for tracking availability. With no sink, the callback still receives true before
 * the not-initialized error is logged.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class GetTrackingAvailabilityTask(
    private val facade: AnalyticsFacade,
    private val callback: (Boolean) -> Unit
) : () -> Unit {

    override operator fun invoke() {
        val sink = facade.service
        if (sink == null) {
            callback(true)
            facade.reportNotInitialized("getTrackingAvailability")
        } else {
            sink.getTrackingAvailability(callback)
        }
    }
}
