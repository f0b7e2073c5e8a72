/*
 * Contract for per-level currency records: adding one, reading spent, earned and bought totals for
 * at most count currencies, and removal for the active user, all users or inactive users.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.Resources
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualLevelResource

internal interface ILevelResourceService {
    fun addLevelResource(resource: CurrencyAccrualLevelResource)
    fun getSpendResources(count: Int): Resources
    fun getEarnedResources(count: Int): Resources
    fun getBoughtResources(count: Int): Resources
    fun removeResourcesForActiveUser()
    fun removeAllResources()
    fun removeInactiveUsers(users: List<User>)
}
