/*
 * Validates people-property requests and applies them to a PeopleStore that stays null until
 * assigned. Each public method wraps its work in QueueManager.runIncoming and checks
 * initialization inside that block. It then validates the key and calls the store. queueSet,
 * queueIncrement and queueGetValue swap keys that match a ReservedPeopleKey, ignoring case, for
 * the enum's own key. Writes whose key is excluded under "pl" are dropped without a message.
 */
package com.eltenix.analytics.internal.modues.people

import com.eltenix.analytics.internal.domain.events.people.PeopleParameter
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.validator.PeopleValidatorRules
import com.eltenix.analytics.internal.validator.Validator

internal class PeopleManager {
    companion object {
        fun ensureInitialized(
            manager: PeopleManager,
            methodName: String
        ): Boolean {
            // Logs an error naming methodName and returns false when store is null; every caller
            // uses this result as its gate before touching the store.
            return if (null == manager.store) {
                val message = "In the $methodName method an error has occurred: The SDK is not initialized yet!"
                Logger.error(message)
                false
            } else {
                true
            }
        }

        private fun validateParameter(
            manager: PeopleManager,
            key: String,
            value: PeopleParameter,
            methodName: String
        ): PeopleValidatorRules.ValidPeopleParameter? {
            var normalizedKey = key
            // A case-insensitive match replaces the key with the enum's spelling, so differently
            // cased input reaches validation and the store under one key. A value of the wrong
            // type for a reserved key returns null before validateSet runs.
            val reservedKey =
                ReservedPeopleKey.values().find { normalizedKey.equals(it.key, ignoreCase = true) }
            if (null != reservedKey) {
                normalizedKey = reservedKey.key
                if (!PeopleValidatorRules.validateReservedValueType(reservedKey, value)) {
                    return null
                }
            }

            // A valid result is turned into null when the normalized key is excluded under "pl",
            // so excluded keys are dropped just like invalid ones.
            return PeopleValidatorRules.validateSet(methodName, normalizedKey, value)
                .takeIf { !Validator.isExcluded("pl", normalizedKey) }
        }
    }

    internal var store: PeopleStore? = null

    fun queueSet(key: String, value: PeopleParameter) {
        QueueManager.runIncoming {
            if (ensureInitialized(this, "set")) {
                validateParameter(this, key, value, "set")?.let {
                    store?.setValue(it.key, it.peopleParameter)
                }
            }
        }
    }

    // Sets a value without reserved-key normalization, reporting errors under the given method name
    fun queueSetValue(methodName: String, key: String, value: PeopleParameter) {
        QueueManager.runIncoming {
            if (ensureInitialized(this, methodName)) {
                PeopleValidatorRules.validateSet(methodName, key, value)
                    ?.takeIf { !Validator.isExcluded("pl", it.key) }?.let {
                        store?.setValue(it.key, it.peopleParameter)
                    }
            }
        }
    }

    /**
     * Calls completionHandler with null when the SDK is uninitialized or the key fails validation;
     * otherwise the handler is passed on to the store's getValue.
     */
    fun queueGetValue(
        methodName: String,
        key: String,
        completionHandler: (PeopleParameter?) -> Unit
    ) {
        QueueManager.runIncoming {
            if (!ensureInitialized(this, methodName)) {
                completionHandler(null)
            } else {
                val validatedKey = PeopleValidatorRules.validateKey(methodName, key)
                if (null != validatedKey) {
                    // Here the reserved-key lookup runs after key validation, unlike
                    // validateParameter, and reads apply no exclusion check.
                    val normalizedKey =
                        ReservedPeopleKey.values().find { validatedKey.equals(it.key, ignoreCase = true) }
                            ?.key
                            ?: validatedKey
                    store?.getValue(normalizedKey, completionHandler)
                } else {
                    completionHandler(null)
                }
            }
        }
    }

    fun queueIncrement(key: String, value: PeopleParameter) {
        QueueManager.runIncoming {
            if (ensureInitialized(this, "increment")) {
                validateParameter(this, key, value, "increment")?.let {
                    store?.increment(it.key, it.peopleParameter)
                }
            }
        }
    }
}
