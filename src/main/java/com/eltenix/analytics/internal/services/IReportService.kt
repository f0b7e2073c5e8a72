/*
 * Contract for posting reports: buffered events in batches, a single event right away, and report
 * removal.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.Event

internal interface IReportService {
    fun sendBufferedEvents()
    fun sendFlashEvent(event: Event)
    fun removeAllReports()
    fun removeInactiveUsers(users: List<User>)
}
