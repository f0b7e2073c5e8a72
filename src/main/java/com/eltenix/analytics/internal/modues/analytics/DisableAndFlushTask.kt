/*
 * Sends people properties with false, then flushes the report service's buffered events.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class DisableAndFlushTask(private val engine: AnalyticsEngine) : () -> Unit {

    override fun invoke() {
        engine.sendPeopleProperties(false)
        engine.reportService.sendBufferedEvents()
    }
}
