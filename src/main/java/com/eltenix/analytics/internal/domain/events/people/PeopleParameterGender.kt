/*
 * Wraps a DTDGender value; fromJson builds it only for the gender key.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.external.people.DTDGender

data class PeopleParameterGender(
    var value: DTDGender
) : PeopleParameter()
