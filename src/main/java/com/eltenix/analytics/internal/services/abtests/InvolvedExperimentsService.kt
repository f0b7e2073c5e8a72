/*
 * Keeps the accepted experiment marker in memory and copies its group into the active user's state
 * row when activateExperimentMarker is called. To get from a marker to its row,
 * experiment(projectId, id) turns the backend id into the local _id. experimentByKey turns the
 * local _id back when a marker is rebuilt. isActiveExperimentStarted is a flag held only in
 * memory. clearExperimentMarker drops both the cached marker and every stored group of the active
 * user.
 */
package com.eltenix.analytics.internal.services.abtests

import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker

/**
 * Markers carry the backend experimentId; the state rows point at the local _id, so both
 * directions are looked up here.
 */
internal class InvolvedExperimentsService(private val factory: ServicesFactory) : IInvolvedExperimentsService {
    private val abTestStorage = AbTestStorage(factory.storage)

    override var cacheExperimentMarker: ExperimentMarker? = null
        private set

    override var isActiveExperimentStarted: Boolean = false
        private set

    /**
     * Reads storage on each access and is true when any experiment of the active user has a group.
     */
    override val isMarkedExperimentFound: Boolean
        get() = abTestStorage.states(activeUserId()).any { it.involvement != null }

    override fun cacheExperimentMarker(marker: ExperimentMarker?) {
        cacheExperimentMarker = marker
    }

    /**
     * The cached marker, else the active user's stored involvement, which is then cached.
     */
    override fun tryLoadExperimentMarker(): ExperimentMarker? {
        cacheExperimentMarker?.let { return it }
        // The first state row with a group wins. If that row's experiment is no longer stored,
        // null is returned and nothing is cached.
        val state = abTestStorage.states(activeUserId()).firstOrNull { it.involvement != null } ?: return null
        val experiment = state.experimentKey?.let(abTestStorage::experimentByKey) ?: return null
        return ExperimentMarker(experiment.experimentId, state.involvement!!).also { cacheExperimentMarker = it }
    }

    override fun startActiveExperiment() {
        isActiveExperimentStarted = true
    }

    override fun stopActiveExperiment() {
        isActiveExperimentStarted = false
    }

    override fun activateExperimentMarker() {
        // Nothing is written when no marker is cached or the marker's experiment is not stored.
        val marker = cacheExperimentMarker ?: return
        val experiment = abTestStorage.experiment(factory.projectService.getProjectId(), marker.idKey) ?: return
        abTestStorage.setInvolvement(activeUserId(), experiment.idKey, marker.group)
    }

    override fun clearExperimentMarker() {
        cacheExperimentMarker = null
        abTestStorage.clearInvolvement(activeUserId())
    }

    /**
     * Works for any user passed in, not only the active one.
     */
    override fun isUserHasInvolvedGroup(user: User): Boolean =
        abTestStorage.states(user.idKey).any { it.involvement != null }

    private fun activeUserId(): Long = factory.userService.getActiveUser().idKey
}
