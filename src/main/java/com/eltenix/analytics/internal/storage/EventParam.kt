package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.storage.sqlite.EventValue

/**
 * One named column value of a row.
 */
data class EventParam(val name: String, var value: EventValue)

/**
 * The first param with this name, or null.
 */
fun List<EventParam>.findByName(name: String): EventParam? = firstOrNull { it.name == name }
