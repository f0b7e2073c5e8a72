/*
 * Holds a mutable map from names to long values; equality and hash follow the map's current
 * contents, so changing the map changes both.
 */
package com.eltenix.analytics.internal.domain.events

public class Resources(
    var resource: MutableMap<String, Long>
) {

    public override fun toString(): String = "Resources(resource=$resource)"

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Resources) return false

        if (resource != other.resource) return false

        return true
    }

    public override fun hashCode(): Int = resource.hashCode()
}
