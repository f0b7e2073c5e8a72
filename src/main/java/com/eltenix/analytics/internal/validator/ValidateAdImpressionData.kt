/*
 * Holds the accepted ad impression fields; here placement comes before unit, unlike the
 * validator's arguments.
 */
package com.eltenix.analytics.internal.validator

internal data class ValidateAdImpressionData(
    val network: String,
    val revenue: Double,
    val placement: String,
    val unit: String
)
