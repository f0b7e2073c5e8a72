/*
 * Recomputes audience state without user data, then re-evaluates experiments with no event.
 */
package com.eltenix.analytics.internal.modues.abtest

internal class ApplyStateTask(private val module: AbTestModule) : () -> Unit {
    override fun invoke() {
        module.updateAudienceState(null)
        module.onEventReceived(null)
    }
}
