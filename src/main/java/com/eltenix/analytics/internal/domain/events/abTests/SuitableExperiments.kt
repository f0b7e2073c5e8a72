/*
 * Wraps a mutable list of experiment ids and compares by the list's contents in order, so [1, 2]
 * and [2, 1] are unequal.
 */
package com.eltenix.analytics.internal.domain.events.abTests

/**
 * @suppress
 */
internal class SuitableExperiments(var suitableExperiments: MutableList<Long>) {
    override fun toString(): String {
        return "SuitableExperiments(suitableExperiments=$suitableExperiments)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class is final, so this javaClass check accepts the same objects as an is check
        // would.
        if (javaClass != other?.javaClass) return false

        other as SuitableExperiments

        if (suitableExperiments != other.suitableExperiments) return false

        return true
    }

    override fun hashCode(): Int {
        return suitableExperiments.hashCode()
    }
}
