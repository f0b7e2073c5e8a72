/*
 * Asks the engine itself, not its report service, to send buffered events.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class SendBufferedEventsTask(private val engine: AnalyticsEngine) : () -> Unit {

    override fun invoke() {
        engine.sendBufferedEvents()
    }
}
