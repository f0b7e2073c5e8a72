/*
 * Contract for the stored event queue: adding an event for the active or a given user, counting,
 * and removal.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.Event

internal interface IEventsService {
    fun addEvent(event: Event)
    fun addEvent(event: Event, user: User)
    fun getEventsCount(): Int
    fun removeAllEvents()
    fun removeInactiveUsers(users: List<User>)
}
