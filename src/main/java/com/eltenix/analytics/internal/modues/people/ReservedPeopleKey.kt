package com.eltenix.analytics.internal.modues.people

import com.eltenix.analytics.internal.domain.events.people.PeopleParameter
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterBoolean
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterGender
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterLong
import kotlin.reflect.KClass

/**
 * Keys the SDK gives a meaning to. A value set under one of them must be of its valueType.
 */
internal enum class ReservedPeopleKey(val key: String, val valueType: KClass<out PeopleParameter>) {
    /**
     * Each entry pairs a stored name with the one PeopleParameter subclass allowed under it, so a
     * new entry needs both.
     */
    GENDER("gender", PeopleParameterGender::class),
    AGE("age", PeopleParameterLong::class),
    CHEATER("cheater", PeopleParameterBoolean::class)
}
