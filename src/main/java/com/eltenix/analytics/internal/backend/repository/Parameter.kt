/*
 * Pairs a mutable key with a map of named values.
 */
package com.eltenix.analytics.internal.backend.repository

internal data class Parameter(
    var key: String,
    var values: Map<String, Any>
)
