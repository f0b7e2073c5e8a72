/*
 * Two condition kinds, each carrying a lowercase string in value.
 */
package com.eltenix.analytics.internal.domain.events.abTests

internal enum class ConditionsType(val value: String) {
    BACKEND("backend"),
    LOCAL("local")
}
