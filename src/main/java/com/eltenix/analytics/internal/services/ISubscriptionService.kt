/*
 * Contract for the restored-history mark: checking, setting, resetting, and whether a config
 * demands a reset.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.ConfigEntry

internal interface ISubscriptionService {
    fun isNeedRestoreHistory(): Boolean
    fun markAsSendRestoredHistory()
    fun resetHistoryMark()
    fun isHistoryNeedReset(config: ConfigEntry): Boolean
}
