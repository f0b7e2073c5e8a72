package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.EventValue
import com.eltenix.analytics.internal.storage.sqlite.LongColumn
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlContract

/**
 * The `events` table: the events waiting for the next report, each under its user's row id.
 * Every stored event is also handed to the event controller's provider and announced to the
 * analytics proxy, which flushes once enough events are stored. While tracking is off nothing is
 * stored.
 */
internal class EventsService(private val factory: ServicesFactory) : IEventsService {
    /**
     * Read through the factory on each use, so a replaced storage is picked up on the next call.
     */
    private val storage get() = factory.storage

    /**
     * The user is the one active at call time; events are stored under that user's idKey.
     */
    override fun addEvent(event: Event) = addEvent(event, factory.userService.getActiveUser())

    override fun addEvent(event: Event, user: User) {
        // With tracking off the event is dropped entirely: nothing is stored, the provider is not
        // called and the proxy is not told.
        if (!factory.projectService.getTrackingAvailable()) return
        val json = event.getJson()
        val rowId = storage.insert(
            SqlContract.EVENTS,
            listOf(
                EventParam("userId", EventValue.LongValue(user.idKey)),
                EventParam("code", EventValue.StringValue(event.code)),
                EventParam("eventJson", EventValue.StringValue(json))
            )
        )
        // The provider gets the row id that the insert returned, so it can refer to the stored
        // row.
        factory.eventController.eventProvider?.invoke(EventObject(rowId, event.code, json))
        Core.analyticsProxy.onEventAdded()
    }

    /**
     * Counts by selecting every _id, so the cost grows with the table.
     */
    override fun getEventsCount(): Int =
        storage.select(SqlContract.EVENTS, listOf(SelectParameter("_id", LongColumn))).size

    override fun removeAllEvents() {
        storage.delete(SqlContract.EVENTS)
    }

    /**
     * Issues one delete per user; an empty list deletes nothing.
     */
    override fun removeInactiveUsers(users: List<User>) {
        users.forEach {
            storage.delete(SqlContract.EVENTS, listOf(EventParam("userId", EventValue.LongValue(it.idKey))))
        }
    }
}
