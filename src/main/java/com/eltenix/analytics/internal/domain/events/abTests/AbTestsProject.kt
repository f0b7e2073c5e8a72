/*
 * Holds a stored project record (id key, project id, version and optional user properties) and
 * maps it to and from named event parameters. toList turns the fields into parameters. updateData
 * merges incoming parameters into that list and reads the fields back from it. The companion's
 * column list describes the same columns for selection, with a leading "_id". Equality and hashing
 * cover all four fields, including idKey.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.backend.repository.UserProperties
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.findByName
import com.eltenix.analytics.internal.storage.sqlite.EventValue.LongValue
import com.eltenix.analytics.internal.storage.sqlite.EventValue.NullableStringValue
import com.eltenix.analytics.internal.storage.sqlite.LongColumn
import com.eltenix.analytics.internal.storage.sqlite.NullableTextColumn
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter

import org.json.JSONObject

/**
 * @suppress
 */
internal class AbTestsProject(
    override var idKey: Long = -1,
    var projectId: Long = -1,
    var version: Long = 0L,
    var userProperties: UserProperties? = null
) : DbModel() {

    override fun getModelColumnsTypes(): List<SelectParameter> {
        return getColumns()
    }

    override fun toList(): List<EventParam> {

        return listOf(
            EventParam("projectId", LongValue(projectId)),
            EventParam("version", LongValue(version)),
            EventParam("userProperties", NullableStringValue(userProperties?.let {
                // User properties become a JSON object holding only the country. A country of "DE"
                // gives {"country":"DE"}, and a null country gives an empty object rather than a
                // null string.
                JSONObject().apply {
                    it.country?.let { country -> accumulate("country", country) }
                }.toString()
            }))
        )
    }

    override fun updateData(eventParams: List<EventParam>) {
        // Starts from the current field values, so names missing from eventParams keep their
        // present values. For each incoming parameter, only the first entry with the same name and
        // a different value is overwritten.
        val list = toList()
        eventParams.forEach { eventParam ->
            list.firstOrNull { param -> param.name == eventParam.name && param.value != eventParam.value }
                ?.let { it.value = eventParam.value }
        }

        list.findByName("projectId")?.let {
            // The casts expect the value types that toList produces. A parameter of another type
            // under this name throws ClassCastException.
            projectId = (it.value as LongValue).value
        }
        list.findByName("version")?.let {
            version = (it.value as LongValue).value
        }
        list.findByName("userProperties")?.let {
            val value = (it.value as NullableStringValue).value
            // A null stored string leaves userProperties as it was rather than clearing it. A
            // malformed string makes the JSONObject constructor throw. An object without a country
            // key gives UserProperties with the null fallback.
            value?.let { json ->
                userProperties = UserProperties(JSONObject(json).optString("country", null))
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AbTestsProject) return false

        if (idKey != other.idKey) return false
        if (projectId != other.projectId) return false
        if (version != other.version) return false
        if (userProperties != other.userProperties) return false

        return true
    }

    override fun hashCode(): Int {
        var result = idKey.hashCode()
        result = 31 * result + projectId.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + (userProperties?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AbTestsProject(idKey=$idKey, projectId=$projectId, version=$version, userProperties=$userProperties)"
    }


    internal companion object {
        /**
         * The column order matches toList, preceded by the "_id" key column that toList leaves
         * out.
         */
        fun getColumns(): List<SelectParameter> {
            return listOf(
                SelectParameter("_id", LongColumn),
                SelectParameter("projectId", LongColumn),
                SelectParameter("version", LongColumn),
                SelectParameter("userProperties", NullableTextColumn)
            )
        }
    }
}
