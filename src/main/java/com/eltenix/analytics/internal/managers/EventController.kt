package com.eltenix.analytics.internal.managers

import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker

/**
 * Holds the A/B module's hooks into the event pipeline. The events and report services read them;
 * report sending starts enabled and no event is frozen.
 */
internal class EventController : IEventController {
    override var experimentMarker: ExperimentMarker? = null
    override var eventProvider: ((EventObject) -> Unit)? = null

    /**
     * Starts true, so reports go out until stopReportSending is called.
     */
    override var isReportSendingEnable: Boolean = true
        private set

    override var freezedEvent: EventObject? = null
        private set

    override fun freezeEvent(event: EventObject) {
        // Only one event is held. Freezing another replaces the previous one.
        freezedEvent = event
    }

    override fun clearFreezedEvent() {
        freezedEvent = null
    }

    override fun startReportSending() {
        isReportSendingEnable = true
    }

    override fun stopReportSending() {
        isReportSendingEnable = false
    }
}
