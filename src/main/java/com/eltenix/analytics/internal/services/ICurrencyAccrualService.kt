/*
 * Contract for stored currency accruals: adding them, reading earned and bought totals as nested
 * maps, the last creation time, and removal for one user, the active user, all users or inactive
 * users.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrual

internal interface ICurrencyAccrualService {
    fun addCurrencyAccrual(accrual: CurrencyAccrual)
    fun isContainsCurrencyAccrual(): Boolean
    fun getEarnedResources(count: Int, user: User?): Map<String, Map<String, Long>>
    fun getBoughtResources(count: Int, user: User?): Map<String, Map<String, Long>>
    fun getLastCreatedTime(user: User): Long?
    fun removeResources(user: User)
    fun removeResourcesForActiveUser()
    fun removeAllResources()
    fun removeInactiveUsers(users: List<User>)
}
