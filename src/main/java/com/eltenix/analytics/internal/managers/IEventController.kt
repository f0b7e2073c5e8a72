package com.eltenix.analytics.internal.managers

import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker

/**
 * Shared by the events and report services and the A/B module: every stored event goes to
 * eventProvider, report sending can be held back, and one frozen event is kept out of reports
 * until it is released.
 */
internal interface IEventController {
    var experimentMarker: ExperimentMarker?
    var eventProvider: ((EventObject) -> Unit)?
    val isReportSendingEnable: Boolean
    /**
     * Null while nothing is frozen. clearFreezedEvent sets it back to null.
     */
    val freezedEvent: EventObject?
    fun freezeEvent(event: EventObject)
    fun clearFreezedEvent()
    fun startReportSending()
    fun stopReportSending()
}
