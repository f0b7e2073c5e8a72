/*
 * Serializes a finished progression with its name and level, and with the resources spent and
 * earned during it, each nested as {name: amount}; the location details become their own nested
 * object.
 */
package com.eltenix.analytics.internal.domain.events.progressionEvent

import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.domain.events.Resources
import com.eltenix.analytics.internal.domain.events.toJsonObject
import org.json.JSONObject

/**
 * A finished progression. locationData is written with its non-null fields.
 */
internal data class ProgressionEvent(
    val sessionId: Long,
    val level: Int,
    val name: String,
    val locationData: ProgressionEventLocationData,
    val spent: Resources,
    val earned: Resources
) : Event {
    override val code: String = "pe"
    /**
     * Set at construction and excluded from equals, as it sits in the body.
     */
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("sessionId", sessionId)
        accumulate("level", level)
        accumulate("name", name)
        // The nested object is always written, even when all four fields are null; the result is
        // then "locationData": {}.
        accumulate("locationData", JSONObject().apply {
            accumulate("success", locationData.success)
            accumulate("duration", locationData.duration)
            accumulate("difficulty", locationData.difficulty)
            accumulate("source", locationData.source)
        })
        accumulate("spent", spent.toJsonObject())
        accumulate("earned", earned.toJsonObject())
    }.toString()
}
