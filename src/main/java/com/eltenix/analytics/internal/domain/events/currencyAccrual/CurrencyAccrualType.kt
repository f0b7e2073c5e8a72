package com.eltenix.analytics.internal.domain.events.currencyAccrual

/**
 * The kind of a stored level resource. Earned and Bought have the values of DTDAccrualType.
 */
internal enum class CurrencyAccrualType(val value: Int) {
    /**
     * Changing a number breaks the match of Earned and Bought with DTDAccrualType.
     */
    Earned(0),
    Bought(1),
    Spent(2)
}
