/*
 * Unsets people keys after an initialization check. Reserved keys are first canonicalized ignoring
 * case, then the list is validated and keys excluded under "pl" are removed.
 */
package com.eltenix.analytics.internal.modues.people

import com.eltenix.analytics.internal.validator.PeopleValidatorRules
import com.eltenix.analytics.internal.validator.Validator

internal class UnsetAction(
    private val owner: PeopleManager,
    private val keys: List<String>
) : () -> Unit {
    private val methodName = "unset"

    override fun invoke() {
        if (PeopleManager.ensureInitialized(owner, methodName)) {
            val normalizedKeys = keys.map { key ->
                ReservedPeopleKey.values().find { key.equals(it.key, ignoreCase = true) }
                    ?.key
                    ?: key
            }
            val keysToUnset = PeopleValidatorRules.validateUnset(methodName, normalizedKeys)
                .filterNot { Validator.isExcluded("pl", it) }

            // Skips the store call entirely when validation and exclusion leave no keys.
            if (keysToUnset.isNotEmpty()) {
                owner.store?.unset(keysToUnset)
            }
        }
    }
}
