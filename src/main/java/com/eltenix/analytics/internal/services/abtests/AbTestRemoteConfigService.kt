/*
 * Stores the received remote config and experiments for the current project. applyRemoteConfig
 * writes the one project row, with the timestamp as version and the settings as user properties,
 * and both properties reload that row on each read. applyExperiments first deletes stored
 * experiments the backend no longer lists, then saves each received one. Every deletion passes
 * through deleteExperiments, which hands the list to the onInactiveExperiments callback first.
 * createExperimentState adds missing per-user state rows, and markAsRefused records refusals.
 */
package com.eltenix.analytics.internal.services.abtests

import com.eltenix.analytics.internal.backend.repository.RemoteConfig
import com.eltenix.analytics.internal.backend.repository.UserProperties
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.events.abTests.AbTestsProject
import com.eltenix.analytics.internal.domain.events.abTests.Experiment
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.EventValue.LongValue
import com.eltenix.analytics.internal.storage.sqlite.SqlContract

/**
 * Keeps abTestProject and abTestExperiments in line with the received remote config. Experiments
 * are matched on their backend experimentId; a kept one keeps its _id and its state rows.
 */
internal class AbTestRemoteConfigService(private val factory: ServicesFactory) : IAbTestRemoteConfigService {
    /**
     * An AbTestStorage instance over the same factory storage, used for experiment and state
     * queries.
     */
    private val abTestStorage = AbTestStorage(factory.storage)
    private var onInactiveExperiments: ((List<Experiment>) -> Unit)? = null

    override val userProperties: UserProperties?
        get() = loadProject()?.userProperties

    override val abTestsProjectVersion: Long?
        get() = loadProject()?.version

    override fun applyRemoteConfig(config: RemoteConfig) {
        // Without a stored row, a new project object is built and then saved.
        val project = loadProject() ?: AbTestsProject(projectId = factory.projectService.getProjectId())
        project.version = config.timestamp
        project.userProperties = config.settings
        factory.storage.save(SqlContract.AB_TEST_PROJECT, project)
    }

    override fun applyExperiments(experiments: List<Experiment>) {
        val projectId = factory.projectService.getProjectId()
        val stored = abTestStorage.experiments(projectId)
        val receivedIds = experiments.map { it.experimentId }.toSet()
        // For example, with stored experimentIds 1, 2 and 3 and received 2 and 4: 1 and 3 are
        // deleted, 2 is saved onto its old _id, and 4 is saved with -1.
        deleteExperiments(stored.filter { it.experimentId !in receivedIds })

        experiments.forEach { experiment ->
            experiment.projectId = projectId
            // An experiment not stored before gets -1 as idKey.
            experiment.idKey = stored.firstOrNull { it.experimentId == experiment.experimentId }?.idKey ?: -1
            factory.storage.save(SqlContract.AB_TEST_EXPERIMENTS, experiment)
        }
    }

    override fun deleteExpiredExperiments() {
        val now = System.currentTimeMillis()
        deleteExperiments(
            abTestStorage.experiments(factory.projectService.getProjectId())
                .filter { it.completionDate > 0 && it.completionDate < now }
        )
    }

    override fun createExperimentState() {
        val userId = factory.userService.getActiveUser().idKey
        // Only experiments that have no state row for the active user get one, so a repeated call
        // adds no duplicates.
        val withState = abTestStorage.states(userId).map { it.experimentKey }.toSet()
        abTestStorage.experiments(factory.projectService.getProjectId())
            .filter { it.idKey !in withState }
            .forEach { abTestStorage.insertState(userId, it.idKey) }
    }

    override fun deleteInactiveExperimentsState(experiments: List<Experiment>) {
        experiments.forEach { abTestStorage.deleteStates(it.idKey) }
    }

    /**
     * A refused offer is over, so its ids stop pending as well.
     */
    override fun markAsRefused(ids: List<Long>) {
        factory.suitableExperimentsService.markAsProcessed(ids)
        val projectId = factory.projectService.getProjectId()
        val userId = factory.userService.getActiveUser().idKey
        // The ids are backend experimentIds. Ids with no stored experiment are skipped, and the
        // state row is addressed by the local idKey.
        ids.mapNotNull { abTestStorage.experiment(projectId, it) }.forEach {
            abTestStorage.setRunAbility(userId, it.idKey, AbTestStorage.RUN_ABILITY_REFUSED)
        }
    }

    override fun setOnInactiveExperiments(callback: ((List<Experiment>) -> Unit)?) {
        onInactiveExperiments = callback
    }

    /**
     * The callback gets the experiments first, so their state rows can go before them.
     */
    private fun deleteExperiments(experiments: List<Experiment>) {
        // With nothing to delete, the callback is not called.
        if (experiments.isEmpty()) return
        onInactiveExperiments?.invoke(experiments)
        experiments.forEach { factory.storage.deleteModel(SqlContract.AB_TEST_EXPERIMENTS, it) }
    }

    private fun loadProject(): AbTestsProject? =
        factory.storage.selectModels(
            SqlContract.AB_TEST_PROJECT,
            listOf(EventParam("projectId", LongValue(factory.projectService.getProjectId())))
        ) { AbTestsProject() }.firstOrNull()
}
