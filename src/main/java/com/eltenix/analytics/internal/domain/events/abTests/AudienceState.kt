/*
 * Groups device and user attributes: display diagonal, country, language, source, user level and a
 * people-properties event, all fixed at construction. It also has mutable user-data fields that
 * are assigned afterwards. Only the constructor values take part in equality, hashing and the
 * string form.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.domain.events.people.PropertiesEvent

/**
 * @suppress
 */
internal class AudienceState(
    val displayDiagonal: Double,
    val country: String?,
    val language: String?,
    val source: String?,
    val userLevel: Int,
    val people: PropertiesEvent
) {
    /**
     * This flag and the user-data fields below are outside equals, hashCode and
     * toString. States that differ only in them compare equal.
     */
    var isPayer: Boolean = false

    /**
     * Each of these starts as null and can be reassigned at any time after construction.
     */
    var daysSinceCreated: Long? = null
    var created: Long? = null
    var firstVersion: String? = null
    var isNewUser: Boolean? = null
    var payingCapacity: Long? = null
    var paymentsCount: Long? = null
    var paymentsSum: Double? = null
    var subscriptionPaymentsCount: Long? = null
    var subscriptionPaymentsSum: Double? = null
    var subscriptionStatus: Long? = null
    var channel: Long? = null
    var campaign: Long? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AudienceState) return false

        // total-order comparison, as Double.equals does
        if (displayDiagonal.compareTo(other.displayDiagonal) != 0) return false
        if (country != other.country) return false
        if (language != other.language) return false
        if (source != other.source) return false
        if (userLevel != other.userLevel) return false
        if (people != other.people) return false

        return true
    }

    override fun hashCode(): Int {
        // Double.hashCode is based on the bit pattern, which agrees with the compareTo test in
        // equals. 0.0 and -0.0 differ in both, while two NaN values compare equal and hash alike.
        var result = displayDiagonal.hashCode()
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (language?.hashCode() ?: 0)
        result = 31 * result + (source?.hashCode() ?: 0)
        // userLevel is already an Int, so it is folded in without a hashCode call.
        result = 31 * result + userLevel
        result = 31 * result + people.hashCode()
        return result
    }

    override fun toString(): String {
        return "AudienceState(displayDiagonal=$displayDiagonal, country=$country, language=$language, source=$source, userLevel=$userLevel, people=$people)"
    }
}
