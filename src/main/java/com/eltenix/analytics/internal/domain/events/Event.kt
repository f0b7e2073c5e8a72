/*
 * Contract of every analytics event: a short kind code and its JSON form.
 */
package com.eltenix.analytics.internal.domain.events

interface Event {
    val code: String
    fun getJson(): String
}
