package com.eltenix.analytics.internal.modues.analytics

internal class SetTrackingAvailabilityTask(
    private val facade: AnalyticsFacade,
    private val trackingAvailable: Boolean
) : () -> Unit {

    override fun invoke() {
        val s = facade.service
        if (s == null) {
            facade.reportNotInitialized("setTrackingAvailability")
        } else {
            // The requested tracking availability is passed straight to setActive.
            s.setTrackingAvailability(trackingAvailable)
        }
    }
}
