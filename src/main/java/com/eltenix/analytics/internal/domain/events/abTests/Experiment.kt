/*
 * Converts an A/B experiment to and from a flat list of named, typed values that match its
 * database columns, storing parameters and conditions as JSON text. toList produces that list, and
 * updateData merges incoming values into it before writing every field back. parseConditions
 * rebuilds conditions from the stored text and keeps only complete ones. The companion's column
 * list must stay in step with the names used in toList and updateData.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.backend.repository.Parameter
import com.eltenix.analytics.internal.backend.repository.json.ParameterJsonMapper
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.findByName
import com.eltenix.analytics.internal.storage.sqlite.BooleanColumn
import com.eltenix.analytics.internal.storage.sqlite.EventValue
import com.eltenix.analytics.internal.storage.sqlite.LongColumn
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.TextColumn

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class Experiment(
    override var idKey: Long = -1,
    var projectId: Long = -1,
    var experimentId: Long = -1,
    var creationDate: Long = 0,
    var updateDate: Long = -1,
    var completionDate: Long = 0,
    var isTesting: Boolean = false,
    var parameters: List<Parameter> = listOf(),
    var conditions: List<Condition> = listOf()
) : DbModel() {

    /**
     * Delegates to the shared column list, so every instance reports the same nine columns,
     * including _id, which toList does not emit.
     */
    override fun getModelColumnsTypes(): MutableList<SelectParameter> {
        return getColumnTypes()
    }

    override fun toList(): List<EventParam> {
        // Parameters become one JSON text value: an array of objects, each holding its key and a
        // values object built from the parameter's map.
        val parametersArray = JSONArray()
        try {
            for (parameterItem in this.parameters) {
                val jsonItem = JSONObject()
                jsonItem.accumulate("key", parameterItem.key)
                val values = JSONObject()
                for ((key, value) in parameterItem.values) {
                    values.accumulate(key, value)
                }
                jsonItem.accumulate("values", values)
                parametersArray.put(jsonItem)
            }
        } catch (e: JSONException) {
            Logger.error("When trying to get json string from \n\t[getParameters] method\nan Error has occurred:", e)
        }
        val parametersValue = EventValue.StringValue(parametersArray.toString())

        // Conditions use the same one-column scheme, with each condition contributing its own json
        // form.
        val conditionsArray = JSONArray()
        try {
            for (condition in this.conditions) {
                conditionsArray.put(condition.json)
            }
        } catch (e: JSONException) {
            Logger.error("When trying to get json string from \n\t[getConditions] method\nan Error has occurred:", e)
        }
        val conditionsValue = EventValue.StringValue(conditionsArray.toString())

        // These names must match getColumnTypes and the names that updateData looks up; the order
        // follows the column list after _id.
        return listOf(
            EventParam("projectId", EventValue.LongValue(projectId)),
            EventParam("experimentId", EventValue.LongValue(experimentId)),
            EventParam("creationDate", EventValue.LongValue(creationDate)),
            EventParam("updateDate", EventValue.LongValue(updateDate)),
            EventParam("completionDate", EventValue.LongValue(completionDate)),
            EventParam("isTesting", EventValue.BooleanValue(isTesting)),
            EventParam("parameters", parametersValue),
            EventParam("conditions", conditionsValue),
        )
    }

    override fun updateData(eventParams: List<EventParam>) {
        // Starts from the current field values, so any column missing from eventParams keeps the
        // value the object already holds.
        val values = this.toList()

        for (param in eventParams) {
            // Only the first entry with a matching name is overwritten; names outside the eight
            // columns are ignored, and equal values are left alone.
            values.firstOrNull { it.name == param.name && it.value != param.value }?.value = param.value
        }

        // Each cast assumes the incoming value is the same EventValue variant as the column, for
        // example LongValue for projectId; a different variant throws ClassCastException here.
        values.findByName("projectId")?.apply {
            this@Experiment.projectId = (value as EventValue.LongValue).value
        }
        values.findByName("experimentId")?.apply {
            this@Experiment.experimentId = (value as EventValue.LongValue).value
        }
        values.findByName("creationDate")?.apply {
            this@Experiment.creationDate = (value as EventValue.LongValue).value
        }
        values.findByName("updateDate")?.apply {
            this@Experiment.updateDate = (value as EventValue.LongValue).value
        }
        values.findByName("completionDate")?.apply {
            this@Experiment.completionDate = (value as EventValue.LongValue).value
        }
        values.findByName("isTesting")?.apply {
            this@Experiment.isTesting = (value as EventValue.BooleanValue).value
        }
        values.findByName("parameters")?.apply {
            // The stored text must be a JSON array; otherwise JSONArray throws JSONException, and
            // nothing here catches it.
            this@Experiment.parameters = ParameterJsonMapper().parse(JSONArray((value as EventValue.StringValue).value))
        }
        values.findByName("conditions")?.apply {
            this@Experiment.conditions = parseConditions((value as EventValue.StringValue).value)
        }
    }


    companion object {
        /**
         * The outer parse sits outside the try, so text that is not a JSON array throws to the
         * caller. Errors while reading items are logged, and the conditions parsed before the
         * failure are returned; for example, if the second of three items is not an object, the
         * cast fails and only the first condition comes back.
         */
        fun parseConditions(conditions: String): List<Condition> {
            val jsonConditions = JSONArray(conditions)
            val result: MutableList<Condition> = ArrayList()
            try {
                for (i in 0 until jsonConditions.length()) {
                    val searchPaths: MutableList<String> = ArrayList()

                    val jsonConditionItem = jsonConditions[i] as JSONObject
                    val code = if (!jsonConditionItem.isNull("code")) jsonConditionItem.getString("code") else null
                    if (!jsonConditionItem.isNull("searchPath")) {
                        val jsonSearchPaths = jsonConditionItem.getJSONArray("searchPath")
                        for (j in 0 until jsonSearchPaths.length()) {
                            // Non-string entries are skipped, so a path list like [1, "a"] yields
                            // only "a".
                            if (jsonSearchPaths[j] is String) {
                                searchPaths.add(jsonSearchPaths[j] as String)
                            }
                        }
                    }
                    // Matched case-insensitively against each ConditionsType value; an unknown
                    // name gives null, and the item is later dropped.
                    val conditionsType =
                        if (!jsonConditionItem.isNull("conditionsType")) ConditionsType.values().find { it.value.equals(jsonConditionItem.getString("conditionsType"), ignoreCase = true) } else null
                    val comparison: Comparison? = if (!jsonConditionItem.isNull("comparison")) {
                        val jsonComparison = jsonConditionItem.getJSONObject("comparison")
                        // A comparison needs both key and value; if either is missing or null, the
                        // whole item is dropped.
                        if (jsonComparison.isNull("key") || jsonComparison.isNull("value")) null else Comparison(jsonComparison.getString("key"), jsonComparison.getString("value"))
                    } else null

                    // Only complete items are kept; an item with no string search paths, or with
                    // any other required part missing, is skipped without logging.
                    if (code != null && comparison != null && conditionsType != null && searchPaths.isNotEmpty()) {
                        result.add(Condition(code, searchPaths, conditionsType, comparison))
                    }
                }
            } catch (e: Exception) {
                Logger.error("parseConditionsParam ", e)
            }
            return result
        }


        /**
         * Column schema: _id plus the eight names that toList writes, with ids, dates and
         * isTesting as typed columns and the two JSON fields as text.
         */
        fun getColumnTypes(): MutableList<SelectParameter> {
            return mutableListOf(
                SelectParameter("_id", LongColumn),
                SelectParameter("projectId", LongColumn),
                SelectParameter("experimentId", LongColumn),
                SelectParameter("creationDate", LongColumn),
                SelectParameter("updateDate", LongColumn),
                SelectParameter("completionDate", LongColumn),
                SelectParameter("isTesting", BooleanColumn),
                SelectParameter("parameters", TextColumn),
                SelectParameter("conditions", TextColumn),
            )
        }


    }
}
