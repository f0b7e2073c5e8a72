/*
 * Validates user-property calls. validateSet and validateUnset pass each key through validateKey,
 * and validateSet also limits string values. validateReservedValueType checks a reserved key's
 * value against the class that key declares. A failure returns false or null, or drops the key,
 * after an error log that names the calling method.
 */
package com.eltenix.analytics.internal.validator

import com.eltenix.analytics.internal.domain.events.people.PeopleParameter
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterString
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.modues.people.ReservedPeopleKey

/**
 * Checks user-property keys and values. Each check logs why it rejects.
 */
internal object PeopleValidatorRules {
    private const val MAX_KEY_LENGTH = 64
    private const val MAX_STRING_LENGTH = 255

    data class ValidPeopleParameter(val key: String, val peopleParameter: PeopleParameter)

    fun validateReservedValueType(reservedKey: ReservedPeopleKey, value: PeopleParameter): Boolean {
        if (reservedKey.valueType.isInstance(value)) {
            return true
        }
        Logger.error("The value of the reserved key '${reservedKey.key}' must be a ${reservedKey.valueType.simpleName}")
        return false
    }

    fun validateSet(methodName: String, key: String, value: PeopleParameter): ValidPeopleParameter? {
        val validKey = validateKey(methodName, key) ?: return null
        // Only string values have a length limit, 255 passing and 256 failing; other parameter
        // types pass as given.
        if (value is PeopleParameterString && value.value.length > MAX_STRING_LENGTH) {
            logError(methodName, "the value of '$key' is longer than $MAX_STRING_LENGTH characters")
            return null
        }
        return ValidPeopleParameter(validKey, value)
    }

    fun validateKey(methodName: String, key: String): String? {
        // A key of 64 characters passes and one of 65 fails; an empty key or one of only spaces
        // also fails.
        if (key.isBlank() || key.length > MAX_KEY_LENGTH) {
            logError(methodName, "the key '$key' must be 1 to $MAX_KEY_LENGTH characters and not blank")
            return null
        }
        return key
    }

    /**
     * Each invalid key is dropped with its own log line, so the result may be empty but is never
     * null.
     */
    fun validateUnset(methodName: String, keys: List<String>): List<String> =
        keys.filter { validateKey(methodName, it) != null }

    private fun logError(methodName: String, reason: String) {
        Logger.error("In the $methodName method an error has occurred: $reason")
    }
}
