/*
 * Holds a mutable map of named parameters that starts out empty.
 */
package com.eltenix.analytics.internal.helpfultools

internal class ParamsHolder {
    internal var params: Map<String, Any?> = emptyMap()
}
