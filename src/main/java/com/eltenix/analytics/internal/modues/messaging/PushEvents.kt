/*
 * Turns push-notification activity (token registration, receipt, opening) into events. Each method
 * picks a session id, adds an event with its short type code to the events service, then notifies
 * the analytics proxy that an event was added. Both services are taken from the factory once, at
 * construction.
 */
package com.eltenix.analytics.internal.modues.messaging

import android.content.Context
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.events.push.PushOpenedEvent
import com.eltenix.analytics.internal.domain.events.push.PushReceiveEvent
import com.eltenix.analytics.internal.domain.events.push.PushTokenEvent
import com.eltenix.analytics.internal.services.IActivityService
import com.eltenix.analytics.internal.services.IEventsService

internal class PushEvents(servicesFactory: ServicesFactory, context: Context) : PushMessaging {

    private val eventsService: IEventsService = servicesFactory.eventsService
    private val activityService: IActivityService = servicesFactory.activityService

    override fun sendPushToken(token: String, enabled: Boolean) {
        // The current session id is attached only while the session is valid; otherwise the event
        // carries null.
        val sessionId = activityService.getSessionId().let {
            if (!activityService.isValidSession()) null else it
        }
        // Unlike the other two methods, the token event is stamped with the current time rather
        // than a caller-supplied timestamp.
        eventsService.addEvent(PushTokenEvent("pt", System.currentTimeMillis(), sessionId, token, enabled))
        Core.analyticsProxy.onEventAdded()
    }

    override fun sendPushReceive(timestamp: Long, notificationId: Int) {
        val sessionId = activityService.getSessionId().let {
            if (!activityService.isValidSession()) null else it
        }
        eventsService.addEvent(PushReceiveEvent("pr", timestamp, sessionId, notificationId, null))
        Core.analyticsProxy.onEventAdded()
    }

    override fun sendPushOpened(timestamp: Long, notificationId: Int, buttonId: String?) {
        val sessionId = activityService.getSessionId().let {
            if (!activityService.isValidSession()) null else it
        }
        eventsService.addEvent(PushOpenedEvent("po", timestamp, sessionId, notificationId, buttonId, null))
        Core.analyticsProxy.onEventAdded()
    }
}
