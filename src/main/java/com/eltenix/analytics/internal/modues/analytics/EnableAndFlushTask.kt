/*
 * Sends people properties with true, then flushes buffered events through the report service.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class EnableAndFlushTask(
    private val engine: AnalyticsEngine
) : () -> Unit {

    override fun invoke() {
        engine.sendPeopleProperties(true)
        engine.reportService.sendBufferedEvents()
    }
}
