package com.eltenix.analytics.internal.domain.events.progressionEvent

/**
 * The details of a finished progression; duration is in seconds.
 */
internal data class ProgressionEventLocationData(
    val success: Boolean?,
    val duration: Int?,
    val difficulty: Int?,
    val source: String?
)
