/*
 * Handles a remote config failure only when no experiment marker is cached. In that case it logs
 * the exception, tells the listener the change failed and resets experiment state.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.logger.Logger

internal class RemoteConfigFailureHandler(private val module: AbTestModule) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        val marker = module.involvedExperiments.tryLoadExperimentMarker()
        if (marker == null) {
            Logger.error("", it)
            module.listener?.onChanged(DTDRemoteConfigChangeResult.Failure, it)
            AbTestModule.resetExperimentState(module)
        }
    }
}
