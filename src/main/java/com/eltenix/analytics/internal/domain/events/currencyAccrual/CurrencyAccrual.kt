package com.eltenix.analytics.internal.domain.events.currencyAccrual

import com.eltenix.analytics.external.analytics.DTDAccrualType

/**
 * One currency accrual waiting for the next CurrencyAccrualEvent (a currencyAccrualResources row).
 * recordTime is in milliseconds.
 */
internal data class CurrencyAccrual(
    val seanceId: Long,
    val level: Int,
    val accrualType: DTDAccrualType,
    val currencyName: String,
    val currencyAmount: Long,
    val source: String,
    val recordTime: Long
)
