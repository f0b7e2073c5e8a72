/*
 * Wraps a text value; fromJson uses it for every non-gender JSON string.
 */
package com.eltenix.analytics.internal.domain.events.people

data class PeopleParameterString(
    var value: String
) : PeopleParameter()
