/*
 * Validates a possibly null user id and sets it on the sink, or logs why that could not happen.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.validator.ValidatorRules

internal class SetUserIdTask(
    private val facade: AnalyticsFacade,
    private val userId: String?
) : () -> Unit {

    override fun invoke() {
        val sink = facade.service
        if (sink == null) {
            facade.reportNotInitialized("SetUserId")
        } else {
            // A null userId also goes to validation. Whenever validation returns null, a
            // cancellation notice is logged and the sink is left untouched.
            ValidatorRules.validateUserId("SetUserId", userId)?.let {
                sink.setUserId(it)
            } ?: kotlin.run {
                ValidatorRules.notifyThatMethodExecutionWasCanceled("SetUserId")
            }
        }
    }
}
