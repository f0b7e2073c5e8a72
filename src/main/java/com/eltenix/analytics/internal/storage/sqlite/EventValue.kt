/*
 * Each column value is wrapped in a subclass of this sealed class. Readers can then match on it
 * with an exhaustive when, and an EventParam can hold any kind. The nullable variants let a row
 * carry SQL null for long and text columns.
 */
package com.eltenix.analytics.internal.storage.sqlite

/**
 * The value kinds a column can hold.
 */
sealed class EventValue {
    data class IntValue(val value: Int) : EventValue()
    data class LongValue(val value: Long) : EventValue()
    data class DoubleValue(val value: Double) : EventValue()
    data class BooleanValue(val value: Boolean) : EventValue()
    data class StringValue(val value: String) : EventValue()
    data class BlobValue(val value: ByteArray) : EventValue()
    data class NullableLongValue(val value: Long?) : EventValue()
    data class ObjectValue(val value: String) : EventValue()
    data class NullableStringValue(val value: String?) : EventValue()
}
