/*
 * Unwraps people parameters into plain values or converts them between numeric variants. The
 * numeric converters always build a new parameter instead of returning the argument, and they map
 * any non-numeric input to zero.
 */
package com.eltenix.analytics.internal.domain.events.people

fun getValue(parameter: PeopleParameter): Any? {
    return when (parameter) {
        is PeopleParameterString -> parameter.value
        is PeopleParameterBoolean -> parameter.value
        is PeopleParameterGender -> parameter.value
        is PeopleParameterLong -> parameter.value
        is PeopleParameterDouble -> parameter.value
        is PeopleParameterEmpty -> null
    }
}

/**
 * Example: Long 7 becomes Double 7.0, while a String or Boolean gives 0.0.
 */
fun toDoubleParameter(parameter: PeopleParameter): PeopleParameterDouble {
    if (parameter is PeopleParameterDouble) {
        return PeopleParameterDouble(parameter.value)
    }
    if (parameter is PeopleParameterLong) {
        return PeopleParameterDouble(parameter.value.toDouble())
    }
    return PeopleParameterDouble(0.0)
}

/**
 * Conversion truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
 */
fun toLongParameter(parameter: PeopleParameter): PeopleParameterLong {
    when (parameter) {
        is PeopleParameterDouble -> return PeopleParameterLong(parameter.value.toLong())
        is PeopleParameterLong -> return PeopleParameterLong(parameter.value)
        else -> return PeopleParameterLong(0)
    }
}
