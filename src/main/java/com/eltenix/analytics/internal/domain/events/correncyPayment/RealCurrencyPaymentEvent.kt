/*
 * Serializes an in-game purchase with its level and session. resources becomes a nested {name:
 * amount} object, purchaseType and purchaseId are written as given, and started progressions go in
 * inProgress only when present.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.domain.events.Resources
import com.eltenix.analytics.internal.domain.events.accumulateInProgress
import com.eltenix.analytics.internal.domain.events.toJsonObject
import org.json.JSONObject

/**
 * A purchase paid in virtual currencies: amount items of purchaseId, paying the given resources.
 */
internal data class RealCurrencyPaymentEvent(
    val level: Int,
    val sessionId: Long,
    val amount: Long,
    val resources: Resources,
    val purchaseType: String,
    val purchaseId: String,
    val inProgress: List<String>?
) : Event {
    override val code: String = "vp"
    /**
     * Fixed at construction; as a body property it is not part of equals or copy.
     */
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("level", level)
        accumulate("sessionId", sessionId)
        accumulate("amount", amount)
        accumulate("resources", resources.toJsonObject())
        accumulate("purchaseType", purchaseType)
        accumulate("purchaseId", purchaseId)
        // A null or empty inProgress leaves the key out.
        accumulateInProgress(inProgress)
    }.toString()
}
