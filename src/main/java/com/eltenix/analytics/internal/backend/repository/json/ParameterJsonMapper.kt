package com.eltenix.analytics.internal.backend.repository.json

import com.eltenix.analytics.internal.backend.repository.Parameter
import org.json.JSONArray
import org.json.JSONException

/**
 * Reads parameters in the form Experiment.toList writes: `[{"key": ..., "values": {name: value}}]`.
 */
internal class ParameterJsonMapper {
    /**
     * Throws JSONException when an item is not an object or lacks key or values.
     */
    @Throws(JSONException::class)
    fun parse(array: JSONArray): List<Parameter> =
        (0 until array.length()).map { i ->
            val item = array.getJSONObject(i)
            // values must be an object. Each value is kept as get returns it, so nested objects
            // and arrays stay JSONObject or JSONArray, and JSON null stays JSONObject.NULL.
            val values = item.getJSONObject("values")
            Parameter(
                key = item.getString("key"),
                values = values.keys().asSequence().associateWith { values.get(it) }
            )
        }
}
