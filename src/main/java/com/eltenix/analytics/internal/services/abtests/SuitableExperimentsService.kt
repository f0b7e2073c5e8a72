package com.eltenix.analytics.internal.services.abtests

import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.events.abTests.AudienceState
import com.eltenix.analytics.internal.domain.events.abTests.Condition
import com.eltenix.analytics.internal.domain.events.abTests.ConditionsType
import com.eltenix.analytics.internal.domain.events.abTests.Experiment
import org.json.JSONObject

/**
 * An experiment is suitable when all its conditions are checked (at once if it has none).
 * A LOCAL condition is an event condition: it is checked by an event whose code is its eventCode
 * and then stays checked. A BACKEND condition is an audience condition, checked against the
 * current AudienceState. Either walks its searchPath through a JSON object (the event's JSON or
 * the audience view) and compares the value found with the comparison: the key is one of
 * $eq $ne $gt $gte $lt $lte, numbers are compared as numbers, anything else as strings; an
 * unknown operator or a missing value never matches.
 * Candidates are the project's stored experiments that are not refused for the active user, not
 * processed since the last user change and not already pending.
 */
internal class SuitableExperimentsService(private val factory: ServicesFactory) : ISuitableExperimentsService {
    private val abTestStorage = AbTestStorage(factory.storage)
    private val pending = mutableListOf<Long>()
    private val processed = mutableSetOf<Long>()
    private var candidates: List<Experiment> = emptyList()
    private var audience: JSONObject? = null

    override val suitableExperiments: List<Long>
        get() = pending.toList()

    override fun searchSuitableExperiments(event: EventObject?): List<Long> {
        loadCandidates()
        if (event != null) {
            val eventJson = JSONObject(event.json)
            candidates.flatMap { it.conditions }
                .filter { it.conditionsType == ConditionsType.LOCAL && !it.isChecked && it.eventCode == event.code }
                .forEach { it.isChecked = matches(it, eventJson) }
        }
        return candidates.filter { experiment -> experiment.conditions.all { it.isChecked } }.map { it.experimentId }
    }

    override fun addSuitableExperiments(ids: List<Long>) {
        ids.forEach { if (it !in pending) pending.add(it) }
    }

    override fun markAsProcessed(ids: List<Long>) {
        pending.removeAll(ids)
        processed.addAll(ids)
    }

    override fun clearTemporaryProcessedExperiments() {
        processed.clear()
        pending.clear()
        candidates = emptyList()
    }

    override fun removeAudienceCheckMarks() {
        audienceConditions().forEach { it.isChecked = false }
    }

    override fun updateActiveAudienceState(state: AudienceState) {
        audience = audienceJson(state)
        checkAudience()
    }

    /**
     * Reloads the candidates from storage; event marks carry over from the previous load for the
     * same experiment and condition, audience marks are checked anew.
     */
    private fun loadCandidates() {
        val previous = candidates
        val refused = abTestStorage.states(factory.userService.getActiveUser().idKey)
            .filter { it.runAbility == AbTestStorage.RUN_ABILITY_REFUSED }
            .map { it.experimentKey }
            .toSet()
        candidates = abTestStorage.experiments(factory.projectService.getProjectId())
            .filter { it.idKey !in refused && it.experimentId !in processed && it.experimentId !in pending }
        candidates.forEach { experiment ->
            val old = previous.firstOrNull { it.experimentId == experiment.experimentId } ?: return@forEach
            experiment.conditions.filter { it.conditionsType == ConditionsType.LOCAL }.forEach { condition ->
                condition.isChecked = old.conditions.any { it.isChecked && sameCondition(it, condition) }
            }
        }
        checkAudience()
    }

    private fun checkAudience() {
        val state = audience
        audienceConditions().forEach { it.isChecked = state != null && matches(it, state) }
    }

    private fun audienceConditions(): List<Condition> =
        candidates.flatMap { it.conditions }.filter { it.conditionsType == ConditionsType.BACKEND }

    private fun sameCondition(first: Condition, second: Condition): Boolean =
        first.eventCode == second.eventCode && first.searchPath == second.searchPath &&
            first.conditionsType == second.conditionsType && first.comparison == second.comparison

    private fun matches(condition: Condition, root: JSONObject): Boolean {
        var value: Any = root
        for (key in condition.searchPath) {
            value = (value as? JSONObject)?.opt(key) ?: return false
        }
        if (value == JSONObject.NULL) return false
        val order = compareValues(value.toString(), condition.comparison.value.toString())
        return when (condition.comparison.key) {
            "\$eq" -> order == 0
            "\$ne" -> order != 0
            "\$gt" -> order > 0
            "\$gte" -> order >= 0
            "\$lt" -> order < 0
            "\$lte" -> order <= 0
            else -> false
        }
    }

    private fun compareValues(actual: String, expected: String): Int {
        val actualNumber = actual.toDoubleOrNull()
        val expectedNumber = expected.toDoubleOrNull()
        return if (actualNumber != null && expectedNumber != null) {
            actualNumber.compareTo(expectedNumber)
        } else {
            actual.compareTo(expected)
        }
    }

    /** The audience view: AudienceState's properties by name; null ones are left out. */
    private fun audienceJson(state: AudienceState): JSONObject = JSONObject().apply {
        put("displayDiagonal", state.displayDiagonal)
        put("country", state.country)
        put("language", state.language)
        put("source", state.source)
        put("userLevel", state.userLevel)
        put("isPayer", state.isPayer)
        put("daysSinceCreated", state.daysSinceCreated)
        put("created", state.created)
        put("firstVersion", state.firstVersion)
        put("isNewUser", state.isNewUser)
        put("payingCapacity", state.payingCapacity)
        put("paymentsCount", state.paymentsCount)
        put("paymentsSum", state.paymentsSum)
        put("subscriptionPaymentsCount", state.subscriptionPaymentsCount)
        put("subscriptionPaymentsSum", state.subscriptionPaymentsSum)
        put("subscriptionStatus", state.subscriptionStatus)
        put("channel", state.channel)
        put("campaign", state.campaign)
        put("people", JSONObject(state.people.getJson()))
    }
}
