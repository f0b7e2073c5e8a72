package com.eltenix.analytics.internal.domain.events.currencyAccrual

/**
 * A currency amount earned, bought or spent on the current level (a levelResource row).
 */
internal data class CurrencyAccrualLevelResource(
    val seanceId: Long,
    val level: Int,
    val accrualType: CurrencyAccrualType,
    val currencyName: String,
    val currencyAmount: Long
)
