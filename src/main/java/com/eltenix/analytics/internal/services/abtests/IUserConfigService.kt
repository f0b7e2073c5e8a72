package com.eltenix.analytics.internal.services.abtests

import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker

/**
 * The remote-config values applied from the user's experiment group.
 */
internal interface IUserConfigService {
    fun toRemoteConfigParameters(marker: ExperimentMarker): Boolean
    fun clearRemoteConfigParameters()
    fun getUserConfig(): Map<String, Any>
}
