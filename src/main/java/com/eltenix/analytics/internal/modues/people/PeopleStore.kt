/*
 * Declares the storage operations that PeopleManager and its actions call once initialized;
 * getValue delivers its result through a callback instead of returning it.
 */
package com.eltenix.analytics.internal.modues.people

import com.eltenix.analytics.internal.domain.events.people.PeopleParameter

internal interface PeopleStore {
    fun setValue(key: String, value: PeopleParameter)
    fun getValue(key: String, completionHandler: (PeopleParameter?) -> Unit)
    fun increment(key: String, value: PeopleParameter)
    fun clearUser()
    fun unset(keys: List<String>)
}
