/*
 * Holds a snapshot of named balances as a no-argument function. When run with a service present,
 * the snapshot is validated and sent as a Resources value unless the exclusion check rejects it.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.Resources
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class CurrentBalanceAction(
    private val owner: AnalyticsFacade,
    private val balances: Map<String, Long>,
) : () -> Unit {
    override fun invoke() {
        val sink = owner.service
        if (sink == null) {
            owner.reportNotInitialized("currentBalance")
            return
        }
        // toMutableMap builds a new map for the Resources wrapper from the constructor's map.
        val event = ValidatorRules.validateCurrentBalance(Resources(balances.toMutableMap()))
        // Here exclusion is checked even when validation returned null, but in either case nothing
        // is sent.
        if (Validator.isExcluded("cb", null)) return
        event?.let(sink::sendCurrentBalance)
    }
}
