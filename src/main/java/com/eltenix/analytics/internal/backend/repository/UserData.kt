/*
 * Identification result carrying the user's server-side attributes. Every field is a nullable var
 * that defaults to null, so an instance can be filled in field by field.
 */
package com.eltenix.analytics.internal.backend.repository

internal data class UserData(
    var created: Long? = null,
    var isNewUser: Boolean? = null,
    var firstVersion: String? = null,
    var payingCapacity: Long? = null,
    var paymentsCount: Long? = null,
    var paymentsSum: Double? = null,
    var subscriptionPaymentsCount: Long? = null,
    var subscriptionPaymentsSum: Double? = null,
    var subscriptionStatus: Long? = null,
    var channel: Long? = null,
    var campaign: Long? = null
) : IdentificationResult() {
    /**
     * Builds one tab-indented "name: value" line for each non-null field in declaration order, so
     * absent fields leave no trace. For example, created 100 and isNewUser true give two lines,
     * with created first. If every field is null, the builder stays empty and the text is "Empty
     * failed".
     */
    override fun toString(): String {
        val sb = StringBuilder()
        if (created != null) sb.append("\tcreated: ").append(created).append("\n")
        if (isNewUser != null) sb.append("\tisNewUser: ").append(isNewUser).append("\n")
        if (firstVersion != null) sb.append("\tfirstVersion: ").append(firstVersion).append('\n')
        if (payingCapacity != null) sb.append("\tpayingCapacity: ").append(payingCapacity).append("\n")
        if (paymentsCount != null) sb.append("\tpaymentsCount: ").append(paymentsCount).append("\n")
        if (paymentsSum != null) sb.append("\tpaymentsSum: ").append(paymentsSum).append("\n")
        if (subscriptionPaymentsCount != null) sb.append("\tsubscriptionPaymentsCount: ").append(subscriptionPaymentsCount).append("\n")
        if (subscriptionPaymentsSum != null) sb.append("\tsubscriptionPaymentsSum: ").append(subscriptionPaymentsSum).append("\n")
        if (subscriptionStatus != null) sb.append("\tsubscriptionStatus: ").append(subscriptionStatus).append("\n")
        if (channel != null) sb.append("\tchannel: ").append(channel).append("\n")
        if (campaign != null) sb.append("\tcampaign: ").append(campaign).append("\n")
        return if (sb.isEmpty()) "Empty failed" else sb.toString()
    }
}
