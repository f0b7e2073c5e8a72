package com.eltenix.analytics.internal.domain.events.people

/**
 * A whole-number value; increment keeps it whole while both sides are whole.
 */
data class PeopleParameterLong(
    var value: Long
) : PeopleParameter()
