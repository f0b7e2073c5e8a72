/*
 * Clears the store's user data, but only after ensureInitialized confirms a store is present.
 */
package com.eltenix.analytics.internal.modues.people

internal class ClearUserAction(
    private val owner: PeopleManager
) : () -> Unit {
    private val methodName = "clearUser"

    override fun invoke() {
        if (PeopleManager.ensureInitialized(owner, methodName)) {
            owner.store?.clearUser()
        }
    }
}
