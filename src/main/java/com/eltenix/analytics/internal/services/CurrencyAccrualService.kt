/*
 * Each accrual is inserted as one row holding the user's idKey, type, currency name, amount,
 * source and time. Every query and delete is filtered by userId, except removeAllResources; a null
 * user means the active user, fetched anew on each call. sums reads one type for one user in _id
 * order and folds the rows into currency → source → total, keeping insertion order. The table only
 * grows through addCurrencyAccrual and only shrinks through the remove methods.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrual
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.EventValue
import com.eltenix.analytics.internal.storage.sqlite.LongColumn
import com.eltenix.analytics.internal.storage.sqlite.NullableTextColumn
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlContract

/**
 * The `currencyAccrualResources` table: the accruals not yet reported, per user, summed per
 * currency and source when the accrual event is built.
 */
internal class CurrencyAccrualService(private val factory: ServicesFactory) : ICurrencyAccrualService {
    private val storage get() = factory.storage

    /**
     * Builds the userId filter that the other methods extend or use as it is.
     */
    private fun userWhere(user: User?) =
        listOf(EventParam("userId", EventValue.LongValue((user ?: factory.userService.getActiveUser()).idKey)))

    override fun addCurrencyAccrual(accrual: CurrencyAccrual) {
        storage.insert(
            SqlContract.CURRENCY_ACCRUAL_RESOURCES,
            userWhere(null) + listOf(
                EventParam("type", EventValue.IntValue(accrual.accrualType.value)),
                EventParam("name", EventValue.StringValue(accrual.currencyName)),
                EventParam("amount", EventValue.LongValue(accrual.currencyAmount)),
                EventParam("source", EventValue.StringValue(accrual.source)),
                EventParam("timestamp", EventValue.LongValue(accrual.recordTime))
            )
        )
    }

    /**
     * Only _id is read; the answer is whether any row exists for the active user.
     */
    override fun isContainsCurrencyAccrual(): Boolean =
        storage.select(SqlContract.CURRENCY_ACCRUAL_RESOURCES, listOf(SelectParameter("_id", LongColumn)), userWhere(null))
            .isNotEmpty()

    /**
     * Sums per currency, then per source, in the order the currencies first came; at most count
     * currencies.
     */
    private fun sums(type: DTDAccrualType, count: Int, user: User?): Map<String, Map<String, Long>> {
        val columns = listOf(
            SelectParameter("name", NullableTextColumn),
            SelectParameter("source", NullableTextColumn),
            SelectParameter("amount", LongColumn)
        )
        val where = userWhere(user) + EventParam("type", EventValue.IntValue(type.value))
        val result = LinkedHashMap<String, MutableMap<String, Long>>()
        // Ordered by _id, that is the order of insertion, so currencies keep the order in which
        // they first appeared.
        storage.select(SqlContract.CURRENCY_ACCRUAL_RESOURCES, columns, where, "_id").forEach {
            // A row without a name is skipped; a missing source is summed under "".
            val name = (it.findValue("name") as EventValue.NullableStringValue).value ?: return@forEach
            val source = (it.findValue("source") as EventValue.NullableStringValue).value.orEmpty()
            val amount = (it.findValue("amount") as EventValue.LongValue).value
            // Once count currencies are held, rows of new currencies are dropped but known ones
            // still add up: count 2, rows gold, gems, coins, gold give gold and gems only, with
            // both gold rows. Count 0 gives an empty map.
            if (name !in result && result.size >= count) return@forEach
            val sources = result.getOrPut(name) { LinkedHashMap() }
            // For example gold/shop 5 then gold/shop 3 give gold → {shop=8}.
            sources[source] = (sources[source] ?: 0) + amount
        }
        return result
    }

    override fun getEarnedResources(count: Int, user: User?): Map<String, Map<String, Long>> =
        sums(DTDAccrualType.Earned, count, user)

    override fun getBoughtResources(count: Int, user: User?): Map<String, Map<String, Long>> =
        sums(DTDAccrualType.Bought, count, user)

    /**
     * The newest accrual time of that user, or null when the user has no rows.
     */
    override fun getLastCreatedTime(user: User): Long? =
        storage.select(SqlContract.CURRENCY_ACCRUAL_RESOURCES, listOf(SelectParameter("timestamp", LongColumn)), userWhere(user))
            .maxOfOrNull { (it.findValue("timestamp") as EventValue.LongValue).value }

    override fun removeResources(user: User) {
        storage.delete(SqlContract.CURRENCY_ACCRUAL_RESOURCES, userWhere(user))
    }

    override fun removeResourcesForActiveUser() {
        storage.delete(SqlContract.CURRENCY_ACCRUAL_RESOURCES, userWhere(null))
    }

    override fun removeAllResources() {
        // No filter: the rows of all users are deleted.
        storage.delete(SqlContract.CURRENCY_ACCRUAL_RESOURCES)
    }

    override fun removeInactiveUsers(users: List<User>) {
        // One delete per user in the list; an empty list deletes nothing.
        users.forEach { removeResources(it) }
    }
}
