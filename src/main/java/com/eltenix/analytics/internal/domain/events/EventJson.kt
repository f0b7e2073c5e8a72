package com.eltenix.analytics.internal.domain.events

import org.json.JSONArray
import org.json.JSONObject

/**
 * Resources as `{name: amount}`.
 */
internal fun Resources.toJsonObject(): JSONObject = JSONObject().apply {
    // Map keys are unique, so each accumulate adds a plain value, never an array. An empty map
    // gives {}.
    resource.forEach { accumulate(it.key, it.value) }
}

/**
 * Writes the started progressions as the "inProgress" array, only when there is at least one.
 */
internal fun JSONObject.accumulateInProgress(inProgress: List<String>?) {
    if (!inProgress.isNullOrEmpty()) {
        val progress = JSONArray()
        inProgress.forEach { progress.put(it) }
        accumulate("inProgress", progress)
    }
}
