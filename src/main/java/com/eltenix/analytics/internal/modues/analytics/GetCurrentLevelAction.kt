/*
 * Answers a current-level query through a callback. The callback is forwarded to the service, or
 * called with 0 when there is no service.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class GetCurrentLevelAction(
    private val owner: AnalyticsFacade,
    private val levelCallback: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val sink = owner.service
        if (sink == null) {
            // The callback receives 0 before the not-initialized report, so the caller still gets
            // a value without a service.
            levelCallback(0)
            owner.reportNotInitialized("getCurrentLevel")
            return
        }
        sink.getCurrentLevel(levelCallback)
    }
}
