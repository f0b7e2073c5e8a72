/*
 * Identification result that carries the HTTP response code and optional message of a failed
 * identify request.
 */
package com.eltenix.analytics.internal.backend.repository

internal data class IdentificationError(val responseCode: Int, val message: String?) :
    IdentificationResult() {
    override fun toString(): String =
        "BackendUserDataErrorWithResponse(response=$responseCode, message=$message)"
}
