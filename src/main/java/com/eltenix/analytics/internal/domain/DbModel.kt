package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter

/**
 * A row of a table: idKey is its _id, toList its other columns.
 */
abstract class DbModel {
    /**
     * idKey is the _id column. toList leaves it out, and updateData reads back the names toList
     * writes.
     */
    abstract var idKey: Long
    abstract fun getModelColumnsTypes(): List<SelectParameter>
    abstract fun toList(): List<EventParam>
    abstract fun updateData(eventParams: List<EventParam>)
}
