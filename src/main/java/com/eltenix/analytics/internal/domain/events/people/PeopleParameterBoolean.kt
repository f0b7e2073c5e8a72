/*
 * A true-or-false people parameter whose value can be changed in place.
 */
package com.eltenix.analytics.internal.domain.events.people

data class PeopleParameterBoolean(
    var value: Boolean
) : PeopleParameter()
