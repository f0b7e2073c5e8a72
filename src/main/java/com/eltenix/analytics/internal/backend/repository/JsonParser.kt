/*
 * Converts the backend's JSON answers for config, identification, experiments and offers into the
 * repository's result types, and keeps no state between calls. Each method builds an org.json
 * tree, reads only the keys it knows, and wraps them in a result object. Experiments are read item
 * by item through parseExperiment, which passes parameters to ParameterJsonMapper and conditions
 * to Experiment.parseConditions. A JSONException thrown anywhere inside those helpers falls into
 * the calling method's catch.
 */
package com.eltenix.analytics.internal.backend.repository

import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.backend.ConfigErr
import com.eltenix.analytics.internal.backend.repository.json.ParameterJsonMapper
import com.eltenix.analytics.internal.domain.events.abTests.Experiment
import com.eltenix.analytics.internal.logger.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns backend answers into result values. A JSON error never escapes: it gives the failure value
 * of the call (ConfigErr, IdentificationUnknown, UnknownExperiments, UnknownOffer). JSON keys are
 * the names of the properties they fill; an absent key leaves the property's default.
 */
internal class JsonParser {

    fun parseBackendConfig(json: String): BackendConfig =
        try {
            // The parsed object is thrown away; this line only checks that json is a valid JSON
            // object. ConfigEntry parses lazily, so without this check a bad string would fail on
            // first property access, outside this catch.
            JSONObject(json)
            ConfigEntry(json)
        } catch (e: JSONException) {
            Logger.error("[Backend Module] Can't parse the config", e)
            // Callers get ConfigErr for unparseable text, which keeps it apart from
            // ConfigNoConnection.
            ConfigErr
        }

    /**
     * Both parts give SummaryBackendData, only one part gives that part, neither gives
     * IdentificationUnknown.
     */
    fun parseIdentification(json: String): IdentificationResult =
        try {
            val root = JSONObject(json)
            // optJSONObject gives null when the key is absent or not an object, so ids stays null.
            // An empty object still gives EltenixIds with every field null.
            val ids = root.optJSONObject("userIdentifications")?.let {
                EltenixIds(
                    eltenixId = it.longOrNull("eltenixId"),
                    crossPlatformEltenixId = it.longOrNull("crossPlatformEltenixId"),
                    eltenixIdTimestamp = it.longOrNull("eltenixIdTimestamp")
                )
            }
            // Boolean and string fields use getBoolean and getString after the isNull check, so a
            // value of the wrong type throws and the whole answer becomes IdentificationUnknown.
            val userData = root.optJSONObject("userData")?.let {
                UserData(
                    created = it.longOrNull("created"),
                    isNewUser = if (it.isNull("isNewUser")) null else it.getBoolean("isNewUser"),
                    firstVersion = if (it.isNull("firstVersion")) null else it.getString("firstVersion"),
                    payingCapacity = it.longOrNull("payingCapacity"),
                    paymentsCount = it.longOrNull("paymentsCount"),
                    paymentsSum = it.doubleOrNull("paymentsSum"),
                    subscriptionPaymentsCount = it.longOrNull("subscriptionPaymentsCount"),
                    subscriptionPaymentsSum = it.doubleOrNull("subscriptionPaymentsSum"),
                    subscriptionStatus = it.longOrNull("subscriptionStatus"),
                    channel = it.longOrNull("channel"),
                    campaign = it.longOrNull("campaign")
                )
            }
            when {
                // The order of the branches matters: the both-present case must come first. For
                // example, {"userIdentifications":{}} has ids but no userData, so it reaches the
                // second branch and returns EltenixIds with all nulls.
                ids != null && userData != null -> SummaryBackendData(ids, userData)
                ids != null -> ids
                userData != null -> userData
                else -> IdentificationUnknown
            }
        } catch (e: JSONException) {
            Logger.error("[Backend Module] Can't parse the identification", e)
            IdentificationUnknown
        }

    fun parseExperiments(json: String): BackendData =
        try {
            val root = JSONObject(json)
            // A missing abTests key counts as an empty list, not as a failure.
            val tests = root.optJSONArray("abTests") ?: JSONArray()
            RemoteConfig().apply {
                // When the key is absent, the timestamp is 0.
                timestamp = root.optLong("timestamp", 0)
                // settings is null without a settings object, and country is null when that key is
                // absent or null.
                settings = root.optJSONObject("settings")?.let {
                    UserProperties(if (it.isNull("country")) null else it.getString("country"))
                }
                // A single item that is not an object, or that has malformed parameters, throws,
                // and the whole answer becomes UnknownExperiments.
                abTests = (0 until tests.length()).map { parseExperiment(tests.getJSONObject(it)) }
            }
        } catch (e: JSONException) {
            Logger.error("[Backend Module] Can't parse the experiments", e)
            UnknownExperiments
        }

    /**
     * An empty list of experiments means the offer was refused.
     */
    fun parseOffer(json: String): RemoteOfferResult =
        try {
            // An absent experiments key is read the same as an empty array.
            val list = JSONObject(json).optJSONArray("experiments") ?: JSONArray()
            InvolvedExperimentsBackendData().apply {
                experiments = (0 until list.length()).map {
                    val item = list.getJSONObject(it)
                    // id and group are required. One item that lacks either throws, so the whole
                    // answer becomes UnknownOffer.
                    InvolvedExperiment(item.getLong("id"), item.getString("group"))
                }
            }
        } catch (e: JSONException) {
            Logger.error("[Backend Module] Can't parse the offer", e)
            UnknownOffer
        }

    /**
     * Absent numbers become 0 and an absent isTesting becomes false. The conditions array is
     * turned back into text because parseConditions takes a string.
     */
    private fun parseExperiment(item: JSONObject): Experiment =
        Experiment(
            experimentId = item.optLong("experimentId", 0),
            creationDate = item.optLong("creationDate", 0),
            updateDate = item.optLong("updateDate", 0),
            completionDate = item.optLong("completionDate", 0),
            isTesting = item.optBoolean("isTesting", false),
            parameters = ParameterJsonMapper().parse(item.optJSONArray("parameters") ?: JSONArray()),
            conditions = Experiment.parseConditions((item.optJSONArray("conditions") ?: JSONArray()).toString())
        )

    /**
     * isNull is true for an absent key as well as for JSON null, so both give null. A value that
     * can't be read as a number makes getLong throw, and the calling parse catches it.
     */
    private fun JSONObject.longOrNull(key: String): Long? = if (isNull(key)) null else getLong(key)

    private fun JSONObject.doubleOrNull(key: String): Double? = if (isNull(key)) null else getDouble(key)
}
