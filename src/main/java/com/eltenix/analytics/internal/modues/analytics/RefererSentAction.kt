/*
 * Runs once a referrer source string is available, using the engine's services rather than an
 * EventSink.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.AttributionEvent

internal class RefererSentAction(private val owner: AnalyticsEngine) : (String) -> Unit {
    override fun invoke(encryptedSource: String) {
        val event = AttributionEvent(encryptedSource = encryptedSource)
        // The attribution event is queued, buffered events are sent, and only then is the referrer
        // marked as sent. If either earlier call throws, the flag stays unset.
        owner.eventsService.addEvent(event)
        owner.reportService.sendBufferedEvents()
        owner.projectService.setRefererSent(true)
    }
}
