/*
 * Holds one row of params; findValue returns the first value with that name, or null.
 */
package com.eltenix.analytics.internal.storage.sqlite

import com.eltenix.analytics.internal.storage.EventParam

data class SelectRecords(val data: List<EventParam>) {
    fun findValue(name: String): EventValue? = data.find { it.name == name }?.value
}
