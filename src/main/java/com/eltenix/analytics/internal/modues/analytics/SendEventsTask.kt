/*
 * Run by AnalyticsFacade.onEventAdded once enough events are stored. It logs and then flushes
 * through the report service.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.logger.Logger

internal class SendEventsTask(private val engine: AnalyticsEngine) : () -> Unit {

    override fun invoke() {
        Logger.debug("There are enough events for dispatching")
        engine.reportService.sendBufferedEvents()
    }
}
