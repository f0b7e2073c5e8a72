/*
 * Sealed root for typed people parameter values, so `when` branches can stay exhaustive.
 */
package com.eltenix.analytics.internal.domain.events.people

sealed class PeopleParameter
