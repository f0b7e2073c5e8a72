/*
 * Contract for sending user properties: whether the card was updated or cleared, which parameters
 * go out, and resetting those marks afterwards.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.people.PeopleParameter

internal interface IPeopleService {
    fun isNeedToSend(): Boolean
    fun isNeedToClear(): Boolean
    fun getParameters(alwaysSend: Boolean): Map<String, PeopleParameter>
    fun clearChangedKeys()
    fun removeNulls()
    fun unmarkUpdated()
    fun unmarkCleared()
    fun removeInactiveUsers(users: List<User>)
}
