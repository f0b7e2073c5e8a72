/*
 * Copies a list of named event values into a ContentValues row, one key per parameter, for SQLite
 * inserts or updates.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.content.ContentValues
import com.eltenix.analytics.internal.storage.EventParam

fun ContentValues.putEventParams(params: List<EventParam>): ContentValues {
    for (param in params) {
        // Each branch calls the put overload for the value's own type, so the column gets that
        // storage class; a name repeated in the list overwrites the earlier entry.
        when (val value = param.value) {
            is EventValue.IntValue -> {
                put(param.name, value.value)
            }
            is EventValue.LongValue -> {
                put(param.name, value.value)
            }
            is EventValue.DoubleValue -> {
                put(param.name, value.value)
            }
            is EventValue.BooleanValue -> {
                put(param.name, value.value)
            }
            is EventValue.StringValue -> {
                put(param.name, value.value)
            }
            is EventValue.BlobValue -> {
                put(param.name, value.value)
            }
            is EventValue.NullableLongValue -> {
                // A null value is put as well, so the column is written as NULL rather than left
                // out of the row.
                put(param.name, value.value)
            }
            is EventValue.ObjectValue -> {
                put(param.name, value.value)
            }
            is EventValue.NullableStringValue -> {
                put(param.name, value.value)
            }
        }
    }
    // Returning the receiver lets callers chain this straight onto a new ContentValues().
    return this
}
