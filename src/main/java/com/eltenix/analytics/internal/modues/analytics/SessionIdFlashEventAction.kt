package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.SessionIdFlashEvent
import com.eltenix.analytics.internal.validator.Validator

internal class SessionIdFlashEventAction(
    private val owner: AnalyticsCore,
) : () -> Unit {
    override fun invoke() {
        // The exclusion check runs before the session id is read, so an excluded event never
        // touches the session state.
        if (Validator.isExcluded("al", null)) return
        // With no session id nothing is sent.
        owner.sessionInfo.sessionId?.let {
            owner.eventSender.sendFlashEvent(SessionIdFlashEvent(it.toLong()))
        }
    }
}
