/*
 * Marks a parameter with no value; getValue ignores the stored field and returns null.
 */
package com.eltenix.analytics.internal.domain.events.people

data class PeopleParameterEmpty(
    var value: Any? = null
) : PeopleParameter()
