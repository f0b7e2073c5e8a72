/*
 * Records one ad impression and its revenue as a flat JSON object; timestamp is fixed when the
 * object is built, not when getJson runs.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONObject

internal data class AdImpressionEvent(
    val sessionId: Long,
    val network: String,
    val revenue: Double,
    val placement: String,
    val unit: String,
    val inProgress: List<String>?
) : Event {
    override val code: String = "adrv"
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("sessionId", sessionId)
        accumulate("network", network)
        // A NaN or infinite revenue makes org.json throw a JSONException here.
        accumulate("revenue", revenue)
        accumulate("placement", placement)
        accumulate("unit", unit)
        accumulateInProgress(inProgress)
    }.toString()
}
