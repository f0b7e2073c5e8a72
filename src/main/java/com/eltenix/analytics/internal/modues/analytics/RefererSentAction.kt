package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.RefererEvent

internal class RefererSentAction(private val owner: AnalyticsCore) : (String) -> Unit {
    override fun invoke(encryptedSource: String) {
        // The event is stored first and the buffer flushed next. Only then is the flag set, so a
        // failure before that point leaves the referrer unmarked.
        val event = RefererEvent(encryptedSource = encryptedSource)
        owner.eventStorage.addEvent(event)
        owner.eventSender.sendBufferedEvents()
        owner.settings.isRefererSent = true
    }
}
