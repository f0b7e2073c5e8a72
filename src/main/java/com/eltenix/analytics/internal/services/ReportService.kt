/*
 * Flushes stored events in two steps: it moves them, grouped by user, into report rows and deletes
 * the moved events, then posts the report rows oldest first. Report rows outlive failed posts, and
 * each attempt on a row passes the uuid stored with it. A flash event skips storage and is sent
 * once with the active user's identifiers. Only sendBufferedEvents checks the controller's sending
 * switch.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.backend.repository.BackendMessage
import com.eltenix.analytics.internal.backend.repository.ReportResult
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.EventValue
import com.eltenix.analytics.internal.storage.sqlite.LongColumn
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlContract
import com.eltenix.analytics.internal.storage.sqlite.TextColumn
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * Packs the stored events into `reports` rows, one per user, and posts the rows in order. A row
 * is deleted once the backend took it; the first failure leaves it and the rest for the next flush.
 * The body is `{"events": [...], "experiment": {"id": .., "group": ".."}}`, the experiment only
 * while a marker is set.
 */
internal class ReportService(private val factory: ServicesFactory) : IReportService {
    private val storage get() = factory.storage
    private val controller get() = factory.eventController

    private fun body(events: List<JSONObject>): String {
        val body = JSONObject().put("events", JSONArray(events))
        // The marker is read at packing time, so a report keeps the experiment that was current
        // when it was built.
        controller.experimentMarker?.let {
            body.put("experiment", JSONObject().put("id", it.idKey).put("group", it.group))
        }
        return body.toString()
    }

    /**
     * The device's identifiers with the UserId of the user the report belongs to.
     */
    private fun identifiers(userKey: Long): Identifiers {
        // Falls back to the active user's ids when the report's user row is gone.
        val ids = factory.projectService.getIdentifiers()
        val user = storage.selectModels(SqlContract.USERS, listOf(EventParam("_id", EventValue.LongValue(userKey)))) {
            User()
        }.firstOrNull() ?: return ids
        return ids.copy(userId = user.userId, previousUserId = user.previousUserId)
    }

    override fun sendBufferedEvents() {
        // When disabled, nothing is packed or posted and events keep accumulating.
        if (!controller.isReportSendingEnable) return
        packEvents()
        postReports()
    }

    private fun packEvents() {
        val columns = listOf(
            SelectParameter("_id", LongColumn),
            SelectParameter("userId", LongColumn),
            SelectParameter("eventJson", TextColumn)
        )
        // The event the controller froze stays out of this report and remains in the events table.
        val frozenId = controller.freezedEvent?.idKey
        // Groups keep the _id order of their events, and users follow the order of their first
        // event. Example: events 1 (user A), 2 (B), 3 (A) give a report for A with 1 and 3, then
        // one for B with 2.
        storage.select(SqlContract.EVENTS, columns, orderBy = "_id")
            .filter { (it.findValue("_id") as EventValue.LongValue).value != frozenId }
            .groupBy { (it.findValue("userId") as EventValue.LongValue).value }
            .forEach { (userKey, rows) ->
                val json = body(rows.map { JSONObject((it.findValue("eventJson") as EventValue.StringValue).value) })
                // The report row is inserted before its events are deleted, so an interruption in
                // between leaves the events stored rather than lost.
                storage.insert(
                    SqlContract.REPORTS,
                    listOf(
                        EventParam("userId", EventValue.LongValue(userKey)),
                        EventParam("packagesJson", EventValue.StringValue(json)),
                        EventParam("uuid", EventValue.StringValue(UUID.randomUUID().toString()))
                    )
                )
                rows.forEach { storage.delete(SqlContract.EVENTS, listOf(EventParam("_id", it.findValue("_id")!!))) }
            }
    }

    private fun postReports() {
        val columns = listOf(
            SelectParameter("_id", LongColumn),
            SelectParameter("userId", LongColumn),
            SelectParameter("packagesJson", TextColumn),
            SelectParameter("uuid", TextColumn)
        )
        // Reports are tried oldest first; the loop stops at the first failure so the later rows
        // keep their order.
        for (report in storage.select(SqlContract.REPORTS, columns, orderBy = "_id")) {
            // The uuid stored at packing is reused on every retry of this row.
            val uuid = (report.findValue("uuid") as EventValue.StringValue).value
            val message = BackendMessage(
                (report.findValue("packagesJson") as EventValue.StringValue).value,
                identifiers((report.findValue("userId") as EventValue.LongValue).value)
            )
            if (factory.backendApi.sendReport(factory.appKey, message, uuid) != ReportResult.ReportSuccess) {
                Logger.warning("Report [$uuid] is kept for the next flush")
                return
            }
            storage.delete(SqlContract.REPORTS, listOf(EventParam("_id", report.findValue("_id")!!)))
        }
    }

    override fun sendFlashEvent(event: Event) {
        val uuid = UUID.randomUUID().toString()
        // Not stored: a failed send is logged and the event is dropped.
        val message = BackendMessage(body(listOf(JSONObject(event.getJson()))), factory.projectService.getIdentifiers())
        if (factory.backendApi.sendReport(factory.appKey, message, uuid) != ReportResult.ReportSuccess) {
            Logger.warning("Event [${event.code}] was not sent")
        }
    }

    override fun removeAllReports() {
        storage.delete(SqlContract.REPORTS)
    }

    override fun removeInactiveUsers(users: List<User>) {
        users.forEach {
            storage.delete(SqlContract.REPORTS, listOf(EventParam("userId", EventValue.LongValue(it.idKey))))
        }
    }
}
