package com.eltenix.analytics.internal.services.abtests

import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker

/**
 * Each parameter of the marker's experiment maps its config key to one value per group; the
 * group's values become the config. The map is replaced whole, so getUserConfig may be read on
 * any thread.
 */
internal class UserConfigService(private val factory: ServicesFactory) : IUserConfigService {
    private val abTestStorage = AbTestStorage(factory.storage)

    @Volatile
    private var config: Map<String, Any> = emptyMap()

    /**
     * False when the experiment is not stored or no parameter has a value for the group.
     */
    override fun toRemoteConfigParameters(marker: ExperimentMarker): Boolean {
        val experiment = abTestStorage.experiment(factory.projectService.getProjectId(), marker.idKey) ?: return false
        // A parameter with no value for the marker's group is skipped. If two parameters share a
        // key, toMap keeps the later value.
        val values = experiment.parameters.mapNotNull { parameter ->
            parameter.values[marker.group]?.let { parameter.key to it }
        }.toMap()
        // An empty result leaves the previous config in place rather than replacing it with an
        // empty map.
        if (values.isEmpty()) return false
        // The new map is assigned whole, so a reader sees either the old config or the new one,
        // never a mix.
        config = values
        return true
    }

    override fun clearRemoteConfigParameters() {
        config = emptyMap()
    }

    override fun getUserConfig(): Map<String, Any> = config
}
