/*
 * Immutable IdentificationResult pairing the user's identifiers with their user data.
 */
package com.eltenix.analytics.internal.backend.repository

internal data class SummaryBackendData(
    val userIdentifications: EltenixIds,
    val userData: UserData
) : IdentificationResult()
