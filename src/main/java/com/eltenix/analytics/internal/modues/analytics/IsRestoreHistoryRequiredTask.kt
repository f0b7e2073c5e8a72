/*
 * Asks the sink whether transaction history must be restored. With no sink, the callback gets
 * false at once and the error is logged.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class IsRestoreHistoryRequiredTask(
    private val facade: AnalyticsFacade,
    private val callback: (Boolean) -> Unit
) : () -> Unit {

    override operator fun invoke() {
        val sink = facade.service
        if (sink == null) {
            callback(false)
            facade.reportNotInitialized("isRestoreTransactionHistoryRequired")
        } else {
            sink.isRestoreHistoryRequired(callback)
        }
    }
}
