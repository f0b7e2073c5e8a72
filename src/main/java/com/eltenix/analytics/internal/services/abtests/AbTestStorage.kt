/*
 * Wraps TableAccess with the queries for abTestExperiments and abTestExperimentsState. Experiments
 * are read as models by projectId, by projectId plus the backend experimentId, or by the local
 * _id. State rows tie a user's idKey to an experiment's local _id and start out available with no
 * involvement. Updates target one user and experiment pair. clearInvolvement covers all rows of
 * one user, and deleteStates covers the rows of every user for one experiment.
 */
package com.eltenix.analytics.internal.services.abtests

import com.eltenix.analytics.internal.domain.events.abTests.Experiment
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.EventValue.LongValue
import com.eltenix.analytics.internal.storage.sqlite.EventValue.NullableLongValue
import com.eltenix.analytics.internal.storage.sqlite.EventValue.NullableStringValue
import com.eltenix.analytics.internal.storage.sqlite.EventValue.StringValue
import com.eltenix.analytics.internal.storage.sqlite.NullableLongColumn
import com.eltenix.analytics.internal.storage.sqlite.NullableTextColumn
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlContract
import com.eltenix.analytics.internal.storage.sqlite.TableAccess

/**
 * One row of abTestExperimentsState: experimentKey is the abTestExperiments._id, involvement the
 * group the user takes part in, or null.
 */
internal class ExperimentState(val experimentKey: Long?, val runAbility: String?, val involvement: String?)

/**
 * The stored experiments of a project and the per-user state rows, shared by the A/B services.
 */
internal class AbTestStorage(private val storage: TableAccess) {

    /**
     * Returns every stored experiment of the project, in the order storage gives them.
     */
    fun experiments(projectId: Long): List<Experiment> =
        storage.selectModels(SqlContract.AB_TEST_EXPERIMENTS, listOf(EventParam("projectId", LongValue(projectId)))) {
            Experiment()
        }

    /** The stored experiment with this backend experimentId. */
    fun experiment(projectId: Long, experimentId: Long): Experiment? =
        storage.selectModels(
            SqlContract.AB_TEST_EXPERIMENTS,
            listOf(EventParam("projectId", LongValue(projectId)), EventParam("experimentId", LongValue(experimentId)))
        ) { Experiment() }.firstOrNull()

    /** The stored experiment with this _id. */
    fun experimentByKey(experimentKey: Long): Experiment? =
        storage.selectModels(SqlContract.AB_TEST_EXPERIMENTS, listOf(EventParam("_id", LongValue(experimentKey)))) {
            Experiment()
        }.firstOrNull()

    /**
     * The state column named experimentId holds the local _id that insertState writes, and it is
     * read here into experimentKey. The casts rely on the three columns being selected with the
     * nullable types in STATE_COLUMNS.
     */
    fun states(userId: Long): List<ExperimentState> =
        storage.select(SqlContract.AB_TEST_EXPERIMENTS_STATE, STATE_COLUMNS, listOf(EventParam("userId", LongValue(userId))))
            .map { record ->
                ExperimentState(
                    (record.findValue("experimentId") as NullableLongValue).value,
                    (record.findValue("runAbility") as NullableStringValue).value,
                    (record.findValue("involvement") as NullableStringValue).value
                )
            }

    /**
     * The row is inserted without a check for an existing one.
     * AbTestRemoteConfigService.createExperimentState filters out users that already have a state
     * row before calling this.
     */
    fun insertState(userId: Long, experimentKey: Long) {
        storage.insert(
            SqlContract.AB_TEST_EXPERIMENTS_STATE,
            listOf(
                EventParam("userId", LongValue(userId)),
                EventParam("experimentId", LongValue(experimentKey)),
                EventParam("runAbility", StringValue(RUN_ABILITY_AVAILABLE)),
                EventParam("involvement", NullableStringValue(null))
            )
        )
    }

    /**
     * Changes only the row for this user and experiment key.
     */
    fun setRunAbility(userId: Long, experimentKey: Long, runAbility: String) {
        storage.update(
            SqlContract.AB_TEST_EXPERIMENTS_STATE,
            listOf(EventParam("runAbility", StringValue(runAbility))),
            listOf(EventParam("userId", LongValue(userId)), EventParam("experimentId", LongValue(experimentKey)))
        )
    }

    /**
     * Stores the group for this user and experiment; tryLoadExperimentMarker later reads it back
     * as the marker's group.
     */
    fun setInvolvement(userId: Long, experimentKey: Long, involvement: String) {
        storage.update(
            SqlContract.AB_TEST_EXPERIMENTS_STATE,
            listOf(EventParam("involvement", StringValue(involvement))),
            listOf(EventParam("userId", LongValue(userId)), EventParam("experimentId", LongValue(experimentKey)))
        )
    }

    /**
     * Clears the group on every state row of this user at once, so no marked experiment is found
     * afterwards.
     */
    fun clearInvolvement(userId: Long) {
        storage.update(
            SqlContract.AB_TEST_EXPERIMENTS_STATE,
            listOf(EventParam("involvement", NullableStringValue(null))),
            listOf(EventParam("userId", LongValue(userId)))
        )
    }

    /**
     * Removes the state rows of every user for this experiment key.
     */
    fun deleteStates(experimentKey: Long) {
        storage.delete(SqlContract.AB_TEST_EXPERIMENTS_STATE, listOf(EventParam("experimentId", LongValue(experimentKey))))
    }

    companion object {
        /**
         * SuitableExperimentsService drops experiments whose state holds RUN_ABILITY_REFUSED; new
         * rows start with RUN_ABILITY_AVAILABLE.
         */
        const val RUN_ABILITY_AVAILABLE = "available"
        const val RUN_ABILITY_REFUSED = "refused"

        /**
         * The column names must match the keys that states passes to findValue.
         */
        private val STATE_COLUMNS = listOf(
            SelectParameter("experimentId", NullableLongColumn),
            SelectParameter("runAbility", NullableTextColumn),
            SelectParameter("involvement", NullableTextColumn)
        )
    }
}
