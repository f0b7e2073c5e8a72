/*
 * Forwards the callback to the sink to get the user id. Without a sink, it receives an empty
 * string and an error is logged.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class GetUserIdTask(
    private val facade: AnalyticsFacade,
    private val callback: (String) -> Unit
) : () -> Unit {

    override fun invoke() {
        val sink = facade.service
        if (sink == null) {
            callback("")
            facade.reportNotInitialized("getUserId")
        } else {
            sink.getUserId(callback)
        }
    }
}
