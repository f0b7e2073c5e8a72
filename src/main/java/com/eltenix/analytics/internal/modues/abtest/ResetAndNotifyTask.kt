/*
 * Recomputes audience state without user data, then re-runs experiment evaluation with no event.
 */
package com.eltenix.analytics.internal.modues.abtest

internal class ResetAndNotifyTask(private val module: AbTestModule) : () -> Unit {
    override fun invoke() {
        module.updateAudienceState(null)
        module.onEventReceived(null)
    }
}
