/*
 * Callback that hands an experiment list to the remote config service, which deletes the stored
 * state of inactive experiments.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.domain.events.abTests.Experiment

internal class InactiveExperimentsCleaner(
    private val module: AbTestModule
) : (List<Experiment>) -> Unit {

    override fun invoke(experiments: List<Experiment>) {
        module.remoteConfigService.deleteInactiveExperimentsState(experiments)
    }
}
