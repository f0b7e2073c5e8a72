/*
 * Validates a pair of old and new user ids and asks the sink to replace one with the other.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.validator.ValidatorRules

internal class ReplaceUserIdTask(
    private val facade: AnalyticsFacade,
    private val previousUserId: String,
    private val newUserId: String
) : () -> Unit {

    override fun invoke() {
        val sink = facade.service
        if (sink == null) {
            facade.reportNotInitialized("replaceUserId")
        } else {
            // The sink receives the validated ids, not the raw arguments. A null from validation
            // logs a cancellation notice instead.
            ValidatorRules.validateReplaceUserId("replaceUserId", previousUserId, newUserId)?.let {
                sink.replaceUserId(it.previousUserId, it.userId)
            } ?: ValidatorRules.notifyThatMethodExecutionWasCanceled("replaceUserId")
        }
    }
}
