/*
 * Converts the deviceIdentifiers row between its fields and the storage layer's column lists.
 * Reading uses the column descriptions, _id first. Writing uses the value list, which leaves _id
 * out because idKey holds it. Reading back goes through updateData: a column missing from the list
 * leaves its field unchanged, and the casts there must match the declared column types. Two
 * non-null fields sit in nullable columns and fall back to their defaults when the stored value is
 * null.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.findByName
import com.eltenix.analytics.internal.storage.sqlite.EventValue.LongValue
import com.eltenix.analytics.internal.storage.sqlite.EventValue.NullableLongValue
import com.eltenix.analytics.internal.storage.sqlite.EventValue.NullableStringValue
import com.eltenix.analytics.internal.storage.sqlite.LongColumn
import com.eltenix.analytics.internal.storage.sqlite.NullableLongColumn
import com.eltenix.analytics.internal.storage.sqlite.NullableTextColumn
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter

/**
 * The row of the deviceIdentifiers table. eltenixId is 0 while the backend has not assigned one.
 */
internal class DeviceIdentifiers(
    override var idKey: Long = -1,
    var projectId: Long = -1,
    var deviceIdentifier: String = "",
    var previousDeviceIdentifier: String? = null,
    var eltenixId: Long = 0,
    var crossPlatformEltenixId: Long? = null,
    var eltenixIdTimestamp: Long? = null,
    var uuid: String? = null
) : DbModel() {
    /**
     * deviceIdentifier and eltenixId are declared as nullable columns even though the fields are
     * non-null; updateData turns a null back into "" and 0.
     */
    override fun getModelColumnsTypes() = listOf(
        SelectParameter("_id", LongColumn),
        SelectParameter("projectId", LongColumn),
        SelectParameter("deviceIdentifier", NullableTextColumn),
        SelectParameter("previousDeviceIdentifier", NullableTextColumn),
        SelectParameter("eltenixId", NullableLongColumn),
        SelectParameter("crossPlatformEltenixId", NullableLongColumn),
        SelectParameter("eltenixIdTimestamp", NullableLongColumn),
        SelectParameter("uuid", NullableTextColumn)
    )

    /**
     * eltenixId is written as its value, so an unassigned id is stored as 0, not null.
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("projectId", LongValue(projectId)),
        EventParam("deviceIdentifier", NullableStringValue(deviceIdentifier)),
        EventParam("previousDeviceIdentifier", NullableStringValue(previousDeviceIdentifier)),
        EventParam("eltenixId", NullableLongValue(eltenixId)),
        EventParam("crossPlatformEltenixId", NullableLongValue(crossPlatformEltenixId)),
        EventParam("eltenixIdTimestamp", NullableLongValue(eltenixIdTimestamp)),
        EventParam("uuid", NullableStringValue(uuid))
    )

    override fun updateData(eventParams: List<EventParam>) {
        // Each cast throws ClassCastException if the stored value has another type, so these casts
        // must stay in step with getModelColumnsTypes; for example, projectId is a LongColumn and
        // is read as a LongValue.
        eventParams.findByName("projectId")?.let { projectId = (it.value as LongValue).value }
        eventParams.findByName("deviceIdentifier")?.let {
            // A null stored identifier becomes "".
            deviceIdentifier = (it.value as NullableStringValue).value ?: ""
        }
        eventParams.findByName("previousDeviceIdentifier")?.let {
            previousDeviceIdentifier = (it.value as NullableStringValue).value
        }
        // A null stored id becomes 0, which means no id has been assigned.
        eventParams.findByName("eltenixId")?.let { eltenixId = (it.value as NullableLongValue).value ?: 0 }
        eventParams.findByName("crossPlatformEltenixId")?.let {
            crossPlatformEltenixId = (it.value as NullableLongValue).value
        }
        eventParams.findByName("eltenixIdTimestamp")?.let {
            eltenixIdTimestamp = (it.value as NullableLongValue).value
        }
        // uuid stays null when none is stored.
        eventParams.findByName("uuid")?.let { uuid = (it.value as NullableStringValue).value }
    }
}
