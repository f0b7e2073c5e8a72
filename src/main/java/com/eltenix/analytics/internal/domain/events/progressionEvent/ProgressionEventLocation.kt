package com.eltenix.analytics.internal.domain.events.progressionEvent

/**
 * A started progression, held until it is finished. startTime is taken when it is built.
 */
internal data class ProgressionEventLocation(
    val name: String,
    val source: String?,
    val difficulty: Int?
) {
    /**
     * Declared in the body, so copy() takes a new start time and equals ignores it.
     */
    val startTime: Long = System.currentTimeMillis()
}
