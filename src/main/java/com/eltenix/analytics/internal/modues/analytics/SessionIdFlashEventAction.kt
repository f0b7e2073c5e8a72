/*
 * Sends the engine's current session id as a flash event, which goes through reportService instead
 * of being buffered through eventsService.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.SessionIdFlashEvent
import com.eltenix.analytics.internal.validator.Validator

internal class SessionIdFlashEventAction(
    private val owner: AnalyticsEngine,
) : () -> Unit {
    override fun invoke() {
        // The exclusion check comes first, so an excluded call never reads the session id.
        if (Validator.isExcluded("al", null)) return
        // If there is no session id, nothing is sent.
        owner.activityService.getSessionId()?.let {
            owner.reportService.sendFlashEvent(SessionIdFlashEvent(it))
        }
    }
}
