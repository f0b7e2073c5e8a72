package com.eltenix.analytics.internal.services.abtests

import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.events.abTests.AudienceState

/**
 * Audience matching, held in memory: finds the stored experiments whose conditions all hold and
 * keeps the ids that wait for an offer.
 */
internal interface ISuitableExperimentsService {
    val suitableExperiments: List<Long>
    fun searchSuitableExperiments(event: EventObject?): List<Long>
    fun addSuitableExperiments(ids: List<Long>)
    fun markAsProcessed(ids: List<Long>)
    fun clearTemporaryProcessedExperiments()
    fun removeAudienceCheckMarks()
    fun updateActiveAudienceState(state: AudienceState)
}
