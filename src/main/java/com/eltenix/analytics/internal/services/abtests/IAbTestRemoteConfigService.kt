package com.eltenix.analytics.internal.services.abtests

import com.eltenix.analytics.internal.backend.repository.RemoteConfig
import com.eltenix.analytics.internal.backend.repository.UserProperties
import com.eltenix.analytics.internal.domain.events.abTests.Experiment

/**
 * The stored remote config of the project: its version and user properties, its experiments and
 * the per-user experiment state.
 */
internal interface IAbTestRemoteConfigService {
    val userProperties: UserProperties?
    val abTestsProjectVersion: Long?
    fun applyRemoteConfig(config: RemoteConfig)
    fun applyExperiments(experiments: List<Experiment>)
    fun deleteExpiredExperiments()
    fun createExperimentState()
    fun deleteInactiveExperimentsState(experiments: List<Experiment>)
    fun markAsRefused(ids: List<Long>)
    /** Called with stored experiments just before they are deleted. */
    fun setOnInactiveExperiments(callback: ((List<Experiment>) -> Unit)?)
}
