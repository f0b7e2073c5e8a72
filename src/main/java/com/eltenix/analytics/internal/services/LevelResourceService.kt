/*
 * Records each currency movement of the active user as a levelResource row keyed by that user's
 * row id and accrual type, and sums the rows back per currency name. Every read, write and
 * active-user removal resolves the active user at call time through the user service. Rows of a
 * previously active user therefore stay until removeInactiveUsers or removeAllResources clears
 * them. Sums keep the first-seen order of currencies because rows are read in _id order.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.Resources
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualLevelResource
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualType
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.EventValue
import com.eltenix.analytics.internal.storage.sqlite.LongColumn
import com.eltenix.analytics.internal.storage.sqlite.NullableTextColumn
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlContract

/**
 * The `levelResource` table: what the active user spent, earned and bought on the current level,
 * summed per currency for the level-up event.
 */
internal class LevelResourceService(private val factory: ServicesFactory) : ILevelResourceService {
    private val storage get() = factory.storage

    /**
     * Resolved on each call, so a user switch between two calls changes which rows are read,
     * written or deleted.
     */
    private fun activeUserWhere() =
        listOf(EventParam("userId", EventValue.LongValue(factory.userService.getActiveUser().idKey)))

    override fun addLevelResource(resource: CurrencyAccrualLevelResource) {
        storage.insert(
            SqlContract.LEVEL_RESOURCE,
            activeUserWhere() + listOf(
                EventParam("type", EventValue.IntValue(resource.accrualType.value)),
                EventParam("name", EventValue.StringValue(resource.currencyName)),
                EventParam("amount", EventValue.LongValue(resource.currencyAmount))
            )
        )
    }

    /**
     * Sums per currency, in the order the currencies first came; at most count currencies.
     */
    private fun sums(type: CurrencyAccrualType, count: Int): Resources {
        val columns = listOf(SelectParameter("name", NullableTextColumn), SelectParameter("amount", LongColumn))
        // Only rows of the active user with the requested accrual type reach the loop.
        val where = activeUserWhere() + EventParam("type", EventValue.IntValue(type.value))
        val result = LinkedHashMap<String, Long>()
        // Ordered by _id so currencies enter the map in insertion order and the count cut-off
        // keeps the earliest ones.
        storage.select(SqlContract.LEVEL_RESOURCE, columns, where, "_id").forEach {
            val name = (it.findValue("name") as EventValue.NullableStringValue).value ?: return@forEach
            // Once count names are present, rows with new names are skipped while known names keep
            // adding up. Example with count 2: rows A 5, B 3, C 7, A 1 give A 6, B 3. A count of 0
            // or less gives an empty result.
            if (name !in result && result.size >= count) return@forEach
            result[name] = (result[name] ?: 0) + (it.findValue("amount") as EventValue.LongValue).value
        }
        return Resources(result)
    }

    override fun getSpendResources(count: Int): Resources = sums(CurrencyAccrualType.Spent, count)

    override fun getEarnedResources(count: Int): Resources = sums(CurrencyAccrualType.Earned, count)

    override fun getBoughtResources(count: Int): Resources = sums(CurrencyAccrualType.Bought, count)

    override fun removeResourcesForActiveUser() {
        storage.delete(SqlContract.LEVEL_RESOURCE, activeUserWhere())
    }

    override fun removeAllResources() {
        storage.delete(SqlContract.LEVEL_RESOURCE)
    }

    override fun removeInactiveUsers(users: List<User>) {
        users.forEach {
            storage.delete(SqlContract.LEVEL_RESOURCE, listOf(EventParam("userId", EventValue.LongValue(it.idKey))))
        }
    }
}
