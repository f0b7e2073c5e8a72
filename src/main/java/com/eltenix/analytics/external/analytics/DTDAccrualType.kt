package com.eltenix.analytics.external.analytics

/**
 * How a currency accrual was obtained. The values are shared with the SDK's stored accrual types.
 */
enum class DTDAccrualType(val value: Int) {
    /**
     * getAccrualType throws for a number no constant holds, so changing one breaks reading values
     * stored under the old number.
     */
    Earned(0),
    Bought(1)
}

/**
 * The accrual type with the given value; throws NoSuchElementException for an unknown value.
 */
fun getAccrualType(value: Int): DTDAccrualType = DTDAccrualType.values().first { it.value == value }
