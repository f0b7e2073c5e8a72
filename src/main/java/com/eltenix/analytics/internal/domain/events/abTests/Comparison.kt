/*
 * Pairs a key with a value of any type. Equality and hashing rely on the value's own equals, so a
 * Long 5 and an Int 5 are unequal.
 */
package com.eltenix.analytics.internal.domain.events.abTests

/**
 * @suppress
 */
internal class Comparison(val key: String, val value: Any) {
    override fun toString(): String {
        return "Comparison(key=$key, value=$value)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Comparison) return false

        if (key != other.key) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }
}
