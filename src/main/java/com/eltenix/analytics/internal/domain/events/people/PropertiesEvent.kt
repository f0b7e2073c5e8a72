/*
 * Captures a batch of typed people properties for a session and level, and serializes them to JSON
 * with code "pl", unwrapping each PeopleParameter subtype to its plain value. Unlike the custom
 * event, a null parameter map is still written, as JSON null. The debug text lists the entries
 * joined by commas. equals and hashCode ignore the construction timestamp.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONArray
import org.json.JSONObject

internal class PropertiesEvent(val level: Long,
                               val sessionId: Long,
                               val parameters: Map<String, PeopleParameter>?,
                               val inProgress: List<String>?) : Event {
    override val code = "pl"
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String {
        val result = JSONObject()

        result.accumulate("code", code)
        result.accumulate("timestamp", timestamp)
        result.accumulate("level", level)
        result.accumulate("sessionId", sessionId)
        // A null map gives "parameters": null, while an empty map gives "parameters": {}, so a
        // consumer can tell the two apart.
        if (parameters == null) {
            result.accumulate("parameters", JSONObject.NULL)
        } else {
            val parametersJson = JSONObject()
            parameters.forEach {
                when (val parameter = it.value) {
                    is PeopleParameterString -> parametersJson.accumulate(it.key, parameter.value)
                    is PeopleParameterLong -> parametersJson.accumulate(it.key, parameter.value)
                    is PeopleParameterGender -> parametersJson.accumulate(it.key, parameter.value.value)
                    is PeopleParameterBoolean -> parametersJson.accumulate(it.key, parameter.value)
                    is PeopleParameterDouble -> parametersJson.accumulate(it.key, parameter.value)
                    is PeopleParameterEmpty -> parametersJson.accumulate(it.key, JSONObject.NULL)
                }
            }
            result.accumulate("parameters", parametersJson)
        }
        if (!inProgress.isNullOrEmpty()) {
            val progress = JSONArray()
            inProgress.forEach {
                progress.put(it)
            }
            result.accumulate("inProgress", progress)
        }

        return result.toString()
    }

    override fun hashCode(): Int {
        // level is a Long here, so its hash XORs its high 32 bits into the low ones; for example,
        // level 2 and sessionId 7 start at 2*31+7 = 69.
        var result = level.hashCode()
        result = result * 31 + sessionId.hashCode()
        result = result * 31 + (parameters?.hashCode() ?: 0)
        result = result * 31 + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val result = StringBuffer()

        result.append("\n\t code: ").append(code).append('\n')
        result.append("\t timestamp: ").append(timestamp).append('\n')
        result.append("\t level: ").append(level).append('\n')

        result.append("\t sessionId: ").append(sessionId).append('\n')

        if (!parameters.isNullOrEmpty()) {
            result.append("\t parameters: \n")
            // Entries are joined with ",\n" and the last one has no trailing newline, so the
            // progress line below adds its own leading newline.
            result.append(parameters.map {
                "\t\tkey: ${it.key}" + " value: ${getValue(it.value)}"
            }.joinToString(",\n"))
        }
        if (!inProgress.isNullOrEmpty()) {
            result.append("\n\t inProgress: ").append(inProgress).append('\n')
        }

        return result.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PropertiesEvent) return false

        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (parameters != other.parameters) return false
        if (inProgress != other.inProgress) return false

        return true
    }
}
