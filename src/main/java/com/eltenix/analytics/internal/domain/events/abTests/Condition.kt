/*
 * Describes one condition: an event code, a path of keys, a backend or local type, a key-value
 * comparison and a checked flag. equals and hashCode cover all five fields, while json serializes
 * every field except isChecked. searchPath is a val, but its contents can still change.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import org.json.JSONArray
import org.json.JSONObject

/**
 * @suppress
 */
internal class Condition(
    var eventCode: String = "",
    val searchPath: MutableList<String> = mutableListOf(),
    var conditionsType: ConditionsType,
    var comparison: Comparison,
    var isChecked: Boolean = false
) {


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Condition) return false

        if (eventCode != other.eventCode) return false
        if (searchPath != other.searchPath) return false
        if (conditionsType != other.conditionsType) return false
        if (comparison != other.comparison) return false
        if (isChecked != other.isChecked) return false

        return true
    }

    override fun hashCode(): Int {
        var result = eventCode.hashCode()
        result = 31 * result + searchPath.hashCode()
        result = 31 * result + conditionsType.hashCode()
        result = 31 * result + comparison.hashCode()
        result = 31 * result + if (isChecked) 1 else 0
        return result
    }

    val json: JSONObject
        get() {
            // Built anew on each read, so it reflects the current fields. accumulate acts like put
            // here because each key is added once to a fresh object, and searchPath is copied into
            // a JSONArray.
            return JSONObject().apply {
                accumulate("code", eventCode)
                accumulate("searchPath", JSONArray(searchPath))
                accumulate("conditionsType", conditionsType)
                accumulate("comparison", JSONObject().apply {
                    accumulate("key", comparison.key)
                    accumulate("value", comparison.value)
                })
            }
        }

    override fun toString(): String {
        return "Condition(eventCode=$eventCode, searchPath=$searchPath, conditionsType=$conditionsType, comparison=$comparison, isChecked=$isChecked)"
    }
}
