/*
 * Holds one experiment's numeric id paired with its group string.
 */
package com.eltenix.analytics.internal.backend.repository

internal data class InvolvedExperiment(
    val id: Long,
    val group: String
)
