/*
 * Keeps one true/false flag per project in the subscriptions table and answers from it. Reads
 * select the single flag column filtered by the current projectId. Writes insert the row if none
 * exists and update it otherwise. isNeedRestoreHistory returns the negated flag,
 * markAsSendRestoredHistory and resetHistoryMark write true and false, and isHistoryNeedReset only
 * reads the given config.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.BooleanColumn
import com.eltenix.analytics.internal.storage.sqlite.EventValue
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlContract

/**
 * The project's `subscriptions` row: whether the restored purchase history was already sent.
 */
internal class SubscriptionService(private val factory: ServicesFactory) : ISubscriptionService {
    private val storage get() = factory.storage

    /**
     * Builds the filter from the project id as it is at call time, so every query follows the
     * current project.
     */
    private fun projectWhere() =
        listOf(EventParam("projectId", EventValue.LongValue(factory.projectService.getProjectId())))

    private fun selectRow() = storage.select(
        SqlContract.SUBSCRIPTIONS, listOf(SelectParameter("alreadySendRestoreEvent", BooleanColumn)), projectWhere()
    ).firstOrNull()

    /**
     * A missing row, or a row without the value, counts as not sent, so a fresh project reports
     * that history must be restored.
     */
    private fun isAlreadySent(): Boolean =
        (selectRow()?.findValue("alreadySendRestoreEvent") as EventValue.BooleanValue?)?.value ?: false

    /**
     * The row is made on the first write.
     */
    private fun setSent(sent: Boolean) {
        val params = listOf(EventParam("alreadySendRestoreEvent", EventValue.BooleanValue(sent)))
        if (selectRow() == null) {
            // The inserted row carries projectId next to the flag, so later selects through
            // projectWhere find it.
            storage.insert(SqlContract.SUBSCRIPTIONS, projectWhere() + params)
        } else {
            storage.update(SqlContract.SUBSCRIPTIONS, params, projectWhere())
        }
    }

    override fun isNeedRestoreHistory(): Boolean = !isAlreadySent()

    override fun markAsSendRestoredHistory() = setSent(true)

    override fun resetHistoryMark() = setSent(false)

    override fun isHistoryNeedReset(config: ConfigEntry): Boolean = config.resetSubscriptionHistory
}
