package com.eltenix.analytics.internal.validator

import com.eltenix.analytics.internal.logger.Logger

/**
 * Holds the exclusion rules of the stored config: for each event code, the excluded keys, where an
 * empty list excludes the whole code. Nothing is excluded until rules are set.
 */
internal object Validator {
    /**
     * The map is replaced whole, so a reader on any thread sees either the old rules or the new
     * ones.
     */
    @Volatile
    private var exclusions: Map<String, List<String>> = emptyMap()

    fun setExclusions(rules: Map<String, List<String>>) {
        exclusions = rules
    }

    /**
     * True when the whole code is excluded, or when the key (compared as text) is one of its
     * excluded keys. A null key matches only a whole-code exclusion.
     */
    fun isExcluded(code: String, key: Any?): Boolean {
        val keys = exclusions[code] ?: return false
        if (keys.isEmpty()) {
            Logger.debug("The event [$code] is excluded by the config")
            return true
        }
        // Keys compare as text, so an Int key 5 matches the excluded string "5".
        val excluded = key != null && key.toString() in keys
        if (excluded) {
            Logger.debug("The event [$code] with key [$key] is excluded by the config")
        }
        return excluded
    }

    fun inInterval(methodName: String, argumentName: String, value: Int, min: Int, max: Int): Boolean {
        // Both bounds are inclusive.
        if (value in min..max) {
            return true
        }
        Logger.error("In the $methodName method an error has occurred: $argumentName [$value] must be from $min to $max")
        return false
    }
}
