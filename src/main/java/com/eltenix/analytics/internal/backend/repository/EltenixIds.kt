/*
 * Identification result holding an optional id, a cross-platform id and a timestamp.
 */
package com.eltenix.analytics.internal.backend.repository

internal data class EltenixIds(
    val eltenixId: Long? = null,
    val crossPlatformEltenixId: Long? = null,
    val eltenixIdTimestamp: Long? = null
) : IdentificationResult() {
    /**
     * Lists only non-null fields, each on a tab-indented line; an id of 5 alone prints one line
     * "eltenixId: 5". If all fields are null, the result is "Empty failed".
     */
    override fun toString(): String {
        val sb = StringBuilder()
        if (eltenixId != null) sb.append("\teltenixId: ").append(eltenixId).append("\n")
        if (crossPlatformEltenixId != null) sb.append("\tcrossPlatformEltenixId: ").append(crossPlatformEltenixId).append("\n")
        if (eltenixIdTimestamp != null) sb.append("\teltenixIdTimestamp: ").append(eltenixIdTimestamp).append("\n")
        return if (sb.isEmpty()) "Empty failed" else sb.toString()
    }
}
