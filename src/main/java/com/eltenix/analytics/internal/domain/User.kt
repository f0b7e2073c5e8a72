/*
 * Converts a users row between its fields and the storage layer's column lists. The columns to
 * select start with _id. The values to write omit _id, because idKey carries it. updateData fills
 * fields back only from the names it finds, so a partial list updates only those fields. Unlike
 * DeviceIdentifiers, every nullable field here keeps a stored null as it is, with no fallback. A
 * new User starts at level 1 with no session, ids or foreground and background times, and with
 * both flags false.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.findByName
import com.eltenix.analytics.internal.storage.sqlite.BooleanColumn
import com.eltenix.analytics.internal.storage.sqlite.EventValue.BooleanValue
import com.eltenix.analytics.internal.storage.sqlite.EventValue.IntValue
import com.eltenix.analytics.internal.storage.sqlite.EventValue.LongValue
import com.eltenix.analytics.internal.storage.sqlite.EventValue.NullableLongValue
import com.eltenix.analytics.internal.storage.sqlite.EventValue.NullableStringValue
import com.eltenix.analytics.internal.storage.sqlite.IntegerColumn
import com.eltenix.analytics.internal.storage.sqlite.LongColumn
import com.eltenix.analytics.internal.storage.sqlite.NullableLongColumn
import com.eltenix.analytics.internal.storage.sqlite.NullableTextColumn
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter

/**
 * A row of the users table. The default user has no userId of its own.
 */
internal class User(
    override var idKey: Long = -1,
    var projectId: Long = -1,
    var level: Int = 1,
    var sessionId: Long? = null,
    var userId: String? = null,
    var previousUserId: String? = null,
    var lastForegroundTime: Long? = null,
    var lastBackgroundTime: Long? = null,
    var isDefaultUser: Boolean = false,
    var isResourceAggregationEnable: Boolean = false
) : DbModel() {
    /**
     * Each column type here must match the cast in updateData. For example, level is an
     * IntegerColumn read as an IntValue, and the two flags are BooleanColumns read as
     * BooleanValues.
     */
    override fun getModelColumnsTypes() = listOf(
        SelectParameter("_id", LongColumn),
        SelectParameter("projectId", LongColumn),
        SelectParameter("level", IntegerColumn),
        SelectParameter("sessionId", NullableLongColumn),
        SelectParameter("userId", NullableTextColumn),
        SelectParameter("previousUserId", NullableTextColumn),
        SelectParameter("lastForegroundTime", NullableLongColumn),
        SelectParameter("lastBackgroundTime", NullableLongColumn),
        SelectParameter("isDefaultUser", BooleanColumn),
        SelectParameter("isResourceAggregationEnable", BooleanColumn)
    )

    /**
     * Nullable fields are written as nullable values, so a missing sessionId or time is stored as
     * null.
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("projectId", LongValue(projectId)),
        EventParam("level", IntValue(level)),
        EventParam("sessionId", NullableLongValue(sessionId)),
        EventParam("userId", NullableStringValue(userId)),
        EventParam("previousUserId", NullableStringValue(previousUserId)),
        EventParam("lastForegroundTime", NullableLongValue(lastForegroundTime)),
        EventParam("lastBackgroundTime", NullableLongValue(lastBackgroundTime)),
        EventParam("isDefaultUser", BooleanValue(isDefaultUser)),
        EventParam("isResourceAggregationEnable", BooleanValue(isResourceAggregationEnable))
    )

    /**
     * A name missing from eventParams leaves its field unchanged. A value of another type makes
     * its cast throw ClassCastException.
     */
    override fun updateData(eventParams: List<EventParam>) {
        eventParams.findByName("projectId")?.let { projectId = (it.value as LongValue).value }
        // level is read as an IntValue, not a LongValue, to match its IntegerColumn.
        eventParams.findByName("level")?.let { level = (it.value as IntValue).value }
        eventParams.findByName("sessionId")?.let { sessionId = (it.value as NullableLongValue).value }
        eventParams.findByName("userId")?.let { userId = (it.value as NullableStringValue).value }
        eventParams.findByName("previousUserId")?.let { previousUserId = (it.value as NullableStringValue).value }
        eventParams.findByName("lastForegroundTime")?.let { lastForegroundTime = (it.value as NullableLongValue).value }
        eventParams.findByName("lastBackgroundTime")?.let { lastBackgroundTime = (it.value as NullableLongValue).value }
        // The flags use the non-null BooleanValue, so they are always set from the stored value
        // when present.
        eventParams.findByName("isDefaultUser")?.let { isDefaultUser = (it.value as BooleanValue).value }
        eventParams.findByName("isResourceAggregationEnable")?.let {
            isResourceAggregationEnable = (it.value as BooleanValue).value
        }
    }
}
