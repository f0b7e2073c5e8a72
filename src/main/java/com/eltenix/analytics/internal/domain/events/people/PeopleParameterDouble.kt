/*
 * Holds a mutable double value as one people parameter variant.
 */
package com.eltenix.analytics.internal.domain.events.people

data class PeopleParameterDouble(
    var value: Double
) : PeopleParameter()
