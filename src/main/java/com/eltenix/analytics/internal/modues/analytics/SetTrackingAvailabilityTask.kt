/*
 * Passes the tracking flag to the sink unchanged, without validation. With no sink, the flag is
 * dropped and an error is logged.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class SetTrackingAvailabilityTask(
    private val facade: AnalyticsFacade,
    private val trackingAvailable: Boolean
) : () -> Unit {

    override fun invoke() {
        val sink = facade.service
        if (sink == null) {
            facade.reportNotInitialized("setTrackingAvailability")
        } else {
            sink.setTrackingAvailability(trackingAvailable)
        }
    }
}
