/*
 * Describes the device's OS, screen, maker, model, time zone and advertising identifiers as one
 * JSON object. All values are given at construction, but androidId and odin stay mutable. getJson
 * reads whatever they hold when it runs, so they can still be filled in before the event is sent.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONObject

/**
 * The device description sent at start and after a user change. Null fields are left out of the
 * JSON.
 */
internal data class DeviceInfoEvent(
    val osVersion: String,
    val os: String,
    val screenDpi: Int,
    val screenResolution: String,
    val screenInches: Double,
    val manufacturer: String,
    val model: String,
    val timezoneOffset: Int,
    val jailbreak: Int,
    val deviceId: String?,
    val limitTracking: Boolean,
    val userAgent: String?,
    val googleAdId: String?,
    var androidId: String?,
    var odin: String?
) : Event {
    override val code: String = "di"
    /**
     * Taken at construction and, being in the body, left out of equals, hashCode and copy; a copy
     * gets a fresh time.
     */
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("osVersion", osVersion)
        accumulate("os", os)
        accumulate("screenDpi", screenDpi)
        accumulate("screenResolution", screenResolution)
        // A NaN or infinite screenInches throws a JSONException.
        accumulate("screenInches", screenInches)
        accumulate("manufacturer", manufacturer)
        accumulate("model", model)
        accumulate("timezoneOffset", timezoneOffset)
        accumulate("jailbreak", jailbreak)
        accumulate("deviceId", deviceId)
        accumulate("limitTracking", limitTracking)
        accumulate("userAgent", userAgent)
        accumulate("googleAdId", googleAdId)
        accumulate("androidId", androidId)
        accumulate("odin", odin)
    }.toString()
}
