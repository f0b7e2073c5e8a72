package com.eltenix.analytics.internal.modues.analytics

internal class GetTrackingAvailabilityTask(
    private val facade: AnalyticsFacade,
    private val callback: (Boolean) -> Unit
) : () -> Unit {

    override operator fun invoke() {
        val s = facade.service
        if (s == null) {
            // With no service the callback still runs, reporting true, so callers always get an
            // answer.
            callback(true)
            facade.reportNotInitialized("getTrackingAvailability")
        } else {
            s.getTrackingAvailability(callback)
        }
    }
}
