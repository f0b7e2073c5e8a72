/*
 * Holds a user's people-profile card as a database row. buildColumns describes the six stored
 * columns, toList turns the card into name/value pairs for writing, and updateData merges incoming
 * pairs back into the fields. Properties are kept in memory as typed PeopleParameter values and
 * stored in the "json" column, while changedKeys is stored as a JSON array string. Equality and
 * hashing cover every field, including idKey and the raw json text.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.findByName
import com.eltenix.analytics.internal.storage.sqlite.BooleanColumn
import com.eltenix.analytics.internal.storage.sqlite.LongColumn
import com.eltenix.analytics.internal.storage.sqlite.EventValue.BooleanValue
import com.eltenix.analytics.internal.storage.sqlite.EventValue.LongValue
import com.eltenix.analytics.internal.storage.sqlite.EventValue.StringValue
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.TextColumn
import org.json.JSONArray

class PeopleCard(
        override var idKey: Long  = -1,
        var userId: Long = -1,
        var json: String = "",
        var properties: MutableMap<String, PeopleParameter> = mutableMapOf(),
        var changedKeys: MutableList<String> = mutableListOf(),
        var updated: Boolean = false,
        var cleared: Boolean = false
) : DbModel() {
    override fun getModelColumnsTypes() = buildColumns()

    companion object {
        // Lists "_id" first, a column that toList never emits, so the row id is not among the
        // written values.
        fun buildColumns() = listOf(
                SelectParameter("_id", LongColumn),
                SelectParameter("userId", LongColumn),
                SelectParameter("json", TextColumn),
                SelectParameter("changedKeys", TextColumn),
                SelectParameter("updated", BooleanColumn),
                SelectParameter("cleared", BooleanColumn)
        )
    }

    override fun hashCode(): Int {
        // Unlike the event classes, the database id takes part in equality, so the same data under
        // two different ids is not equal.
        var result = idKey.hashCode()
        result = result * 31 + userId.hashCode()
        result = result * 31 + json.hashCode()
        result = result * 31 + properties.hashCode()
        result = result * 31 + changedKeys.hashCode()
        result = result * 31 + (if (updated) 1 else 0)
        result = result * 31 + (if (cleared) 1 else 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PeopleCard) return false

        if (idKey != other.idKey) return false
        if (userId != other.userId) return false
        if (json != other.json) return false
        if (properties != other.properties) return false
        if (changedKeys != other.changedKeys) return false
        if (updated != other.updated) return false
        if (cleared != other.cleared) return false

        return true
    }

    // The "json" column is written from the serialized properties, not from the json field.
    override fun toList(): List<EventParam> {
        val changedKeysJson = JSONArray()
        // Keys are written as a JSON array string, for example ["name","age"]; an empty list gives
        // [].
        changedKeys.forEach { changedKeysJson.put(it) }
        return listOf(
                EventParam("userId", LongValue(userId)),
                EventParam("json", StringValue(toJson(properties))),
                EventParam("changedKeys", StringValue(changedKeysJson.toString())),
                EventParam("updated", BooleanValue(updated)),
                EventParam("cleared", BooleanValue(cleared))
        )
    }

    override fun updateData(eventParams: List<EventParam>) {
        // Starts from the card's current values, so any column missing from eventParams keeps what
        // the card already holds. For "json" that value is the serialized properties, which then
        // replace the json field.
        val cardParams = toList()

        eventParams.forEach { ep ->
            cardParams.firstOrNull {
                // Only an entry whose name matches and whose value differs is overwritten. Names
                // that toList does not produce, such as "_id", are ignored, and when a name
                // appears more than once the last value wins.
                it.name == ep.name && it.value != ep.value
            }?.also {
                // Changes the EventParam in the fresh list returned by toList, not the caller's
                // entries.
                it.value = ep.value
            }
        }
        // Each cast assumes the incoming value has the same EventValue type as the column; any
        // other type throws ClassCastException. properties and changedKeys are never reloaded
        // here.
        cardParams.findByName("userId")?.let { userId = (it.value as LongValue).value }
        cardParams.findByName("json")?.let { json = (it.value as StringValue).value }
        cardParams.findByName("updated")?.let { updated = (it.value as BooleanValue).value }
        cardParams.findByName("cleared")?.let { cleared = (it.value as BooleanValue).value }
    }

    override fun toString(): String {
        return StringBuilder()
                .append("PeopleCard(")
                .append("idKey=").append(idKey)
                .append(", userId=").append(userId)
                .append(", json=").append(json)
                .append(", properties=").append(properties)
                .append(", changedKeys=").append(changedKeys)
                .append(", updated=").append(updated)
                .append(", cleared=").append(cleared)
                .append(')')
                .toString()
    }
}
