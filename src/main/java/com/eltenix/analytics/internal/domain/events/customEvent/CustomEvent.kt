/*
 * Models a custom analytics event that carries a level, a session, a name, an optional parameter
 * map and an optional progress list. getJson renders it as a JSON string tagged with code "ce",
 * and toString renders it as tab-indented debug text. The creation time is captured once, at
 * construction, and appears in both outputs. equals and hashCode compare only the five constructor
 * values, so two events built at different moments with the same data are equal.
 */
package com.eltenix.analytics.internal.domain.events.customEvent

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONArray
import org.json.JSONObject

class CustomEvent(val level: Int,
                  val sessionId: Long,
                  val name: String,
                  val parameters: Map<String, Any>?,
                  val inProgress: List<String>?) : Event {
    override val code
        get() = "ce"
    /**
     * Read once at construction, so getJson returns the same timestamp however often it is called.
     */
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String {
        val result = JSONObject()

        result.accumulate("code", code)
        result.accumulate("timestamp", timestamp)
        result.accumulate("level", level)
        result.accumulate("sessionId", sessionId)
        result.accumulate("name", name)
        // A null or empty map leaves out the "parameters" key entirely, rather than writing an
        // empty object.
        if (!parameters.isNullOrEmpty()) {
            val parametersJson = JSONObject()
            parameters.forEach {
                parametersJson.accumulate(it.key, it.value)
            }
            result.accumulate("parameters", parametersJson)
        }
        // The "inProgress" key appears only when the list has at least one entry.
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
        var result = level.hashCode()
        result = result * 31 + sessionId.hashCode()
        result = result * 31 + name.hashCode()
        // A null collection adds 0; for example, level 1 and sessionId 2 give 1*31+2 = 33 before
        // name is folded in.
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
        result.append("\t name: ").append(name).append('\n')

        if (!parameters.isNullOrEmpty()) {
            result.append("\t parameters: \n")
            parameters.forEach{
                // Entries with an empty key are skipped in this text only; getJson still writes
                // them.
                if(it.key.isNotEmpty()){
                    result.append("\t\tparameter key: ").append(it.key).append(" value: ").append(it.value).append(" \n")
                }
            }
        }

        if (!inProgress.isNullOrEmpty()) {
            result.append("\t inProgress: ").append(inProgress).append('\n')
        }

        return result.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomEvent) return false

        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (name != other.name) return false
        if (parameters != other.parameters) return false
        if (inProgress != other.inProgress) return false

        return true
    }
}
