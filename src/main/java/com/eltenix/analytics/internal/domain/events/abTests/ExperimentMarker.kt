/*
 * Pairs an id key with a group name, and compares, hashes and prints by both. Two markers with the
 * same id but different groups are distinct.
 */
package com.eltenix.analytics.internal.domain.events.abTests

/**
 * @suppress
 */
internal class ExperimentMarker(val idKey: Long, val group: String) {
    override fun toString(): String {
        return "ExperimentMarker(idKey=$idKey, group=$group)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExperimentMarker) return false

        if (idKey != other.idKey) return false
        if (group != other.group) return false

        return true
    }

    override fun hashCode(): Int {
        var result = idKey.hashCode()
        result = 31 * result + group.hashCode()
        return result
    }

}
