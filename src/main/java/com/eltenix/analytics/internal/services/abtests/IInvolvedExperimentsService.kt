package com.eltenix.analytics.internal.services.abtests

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker

/**
 * The user's involvement in an experiment: the accepted offer in memory (the cached marker) and
 * the group stored in the user's state row once it is activated.
 */
internal interface IInvolvedExperimentsService {
    val cacheExperimentMarker: ExperimentMarker?
    val isActiveExperimentStarted: Boolean
    val isMarkedExperimentFound: Boolean
    fun cacheExperimentMarker(marker: ExperimentMarker?)
    fun tryLoadExperimentMarker(): ExperimentMarker?
    fun startActiveExperiment()
    fun stopActiveExperiment()
    fun activateExperimentMarker()
    fun clearExperimentMarker()
    fun isUserHasInvolvedGroup(user: User): Boolean
}
