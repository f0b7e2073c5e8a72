/*
 * Tests the remote-config experiment flow. The backend serves experiments and the SDK stores them
 * in its database. Custom events are matched against each experiment's conditions, and a match
 * asks the backend for an offer. Applying or resetting the config then decides whether held events
 * are released and which group is reported. The helpers build experiment JSON as strings, serve
 * it, start the SDK with a recording listener, and read back listener calls, stored rows, offer
 * bodies and the current config; the listener log is compared exactly, so callback order is part
 * of each check.
 */
package com.eltenix.analytics.abtest

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import com.eltenix.analytics.SdkTest
import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.external.analytics.DTDCustomEventParameters
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.modues.analytics.CustomEventAction
import com.eltenix.analytics.internal.modues.analytics.SetUserIdTask
import com.eltenix.analytics.stub.BackendStub.Companion.EXPERIMENTS
import com.eltenix.analytics.stub.BackendStub.Companion.OFFER
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.util.Collections

class AbTestTest : SdkTest() {
    /** What the app's listener heard, one line per call. */
    private val heard = Collections.synchronizedList(mutableListOf<String>())
    /**
     * Records each callback as one string built from the result's toString, so assertions read
     * like "received Success" or "prepare".
     */
    private val listener = object : DTDRemoteConfigListener {
        override fun onReceived(result: DTDRemoteConfigReceiveResult) { heard += "received $result" }
        override fun onPrepareToChange() { heard += "prepare" }
        override fun onChanged(result: DTDRemoteConfigChangeResult, ex: Exception?) {
            // The exception message, when there is one, is appended after a space; failure tests
            // look for words such as refused, intersection, background or not received in it.
            heard += "changed $result" + (ex?.message?.let { " $it" } ?: "")
        }
    }

    /**
     * Builds one condition as JSON text: the dotted path becomes a JSON array and the operator
     * gets a leading dollar sign. For example, cond("ce", "parameters.price", "gte", "10") yields
     * searchPath ["parameters", "price"] and comparison key "$gte", with the value kept as the
     * string "10".
     */
    private fun cond(code: String, path: String, op: String, value: String, type: String = "local") =
        """{"code":"$code","searchPath":${path.split('.').map { "\"$it\"" }},"conditionsType":"$type",""" +
            """"comparison":{"key":"${'$'}$op","value":"$value"}}"""

    private val buy = cond("ce", "name", "eq", "buy")

    /**
     * Builds an experiment with the single parameter color, whose only group value is "blue" plus
     * the id, so exp(12, buy) gives {"B": "blue12"}; completion becomes completionDate.
     */
    private fun exp(id: Int, vararg conditions: String, completion: Long = 0, group: String = "B") =
        """{"experimentId":$id,"completionDate":$completion,"parameters":[{"key":"color","values":{"$group":"blue$id"}}],""" +
            """"conditions":[${conditions.joinToString(",")}]}"""

    /**
     * The version goes into timestamp, and settings always carry country DE, which the
     * backend-type condition in the matching test compares against.
     */
    private fun serve(version: Int, vararg experiments: String) {
        backend.experiments =
            JSONObject("""{"timestamp":$version,"settings":{"country":"DE"},"abTests":[${experiments.joinToString(",")}]}""")
    }

    /**
     * Serves version 1 before starting, so the first config load sees these experiments.
     */
    private fun startWith(vararg experiments: String, config: JSONObject = JSONObject()) {
        serve(1, *experiments)
        start(config, listener)
    }

    private fun event(name: String, params: Map<String, Any> = mapOf()) =
        run { CustomEventAction(Core.analyticsProxy, name, DTDCustomEventParameters(params))() }

    /**
     * For controller calls whose effects are checked right after, drain() runs once the call
     * returns.
     */
    private fun queued(call: () -> Unit) {
        call()
        drain()
    }

    /**
     * Opens the SDK database read-only and returns the first column of every row as text. The
     * cursor starts before the first row, so moveToNext comes before each read, and use closes
     * both cursor and database.
     */
    private fun stored(sql: String): List<String> =
        SQLiteDatabase.openDatabase(app.getDatabasePath("eltenix.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery(sql, null).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
        }

    /**
     * One entry per offer request: its suitableExperiments array as compact JSON text, such as
     * "[12]" or "[1,8]".
     */
    private fun offers() = backend.bodies(OFFER).map { it.getJSONArray("suitableExperiments").toString() }

    private fun config() = Core.abTestController.getConfig()

    @Test
    fun configLoadStoresExperimentsAndDropsExpiredAndInactiveOnes() {
        // Experiment 13 has completionDate 1000; all three are stored on the first load, and 13 is
        // gone only after the next start.
        startWith(exp(12, buy), exp(13, buy, completion = 1000), exp(14, buy))
        assertEquals(listOf("received Success"), heard)
        assertEquals(listOf("12", "13", "14"), stored("select experimentId from abTestExperiments order by experimentId"))
        start(listener = listener)
        assertEquals(listOf("12", "14"), stored("select experimentId from abTestExperiments order by experimentId"))
        // Version 2 lists only 12, so 14 is dropped as well and a single state row remains; each
        // of the three starts reports received Success.
        serve(2, exp(12, buy))
        start(listener = listener)
        assertEquals(listOf("12"), stored("select experimentId from abTestExperiments"))
        assertEquals(listOf("1"), stored("select count(*) from abTestExperimentsState"))
        assertEquals(List(3) { "received Success" }, heard)
    }

    @Test
    fun matchingEventHoldsReportingGetsOfferAndApplyResumesIt() {
        startWith(exp(12, buy))
        assertEquals(mapOf<String, Any>(), config())
        // The matching buy event leads to an offer for [12] and a changed config, but the event
        // itself is held and is not sent even after flush.
        event("buy")
        flush()
        assertEquals(listOf("received Success", "prepare", "changed Success"), heard)
        assertEquals(listOf("[12]"), offers())
        assertEquals(mapOf("color" to "blue12"), config())
        assertTrue(backend.events("ce").isEmpty())
        // Applying sends the held event and reports experiment 12 in group B, which is also stored
        // as the involvement.
        queued(Core.abTestController::applyConfig)
        assertEquals(listOf("buy"), backend.events("ce").map { it.getString("name") })
        assertEquals("""{"id":12,"group":"B"}""", backend.reportExperiments().last().toString())
        assertEquals(listOf("B"), stored("select involvement from abTestExperimentsState"))
    }

    @Test
    fun resetConfigCancelsTheExperimentAndReleasesTheHeldEvent() {
        startWith(exp(12, buy))
        event("buy")
        // Resetting after the match releases the held event, so both buy events reach the backend.
        // The config stays empty, only one offer is made and no experiment is reported.
        queued(Core.abTestController::resetConfig)
        event("buy")
        flush()
        assertEquals(mapOf<String, Any>(), config())
        assertEquals(2, backend.events("ce").size)
        assertEquals(listOf("[12]"), offers())
        assertTrue(backend.reportExperiments().isEmpty())
    }

    @Test
    fun refusedOfferFailsAndMarksTheExperimentRefused() {
        // With offers refused, the change fails during the event call, before any flush, and the
        // state is stored as refused; the event is not held, so one flush sends it.
        backend.refuseOffers = true
        startWith(exp(12, buy))
        event("buy")
        assertTrue(heard.last(), heard.last().startsWith("changed Failure") && "refused" in heard.last())
        assertEquals(listOf("refused"), stored("select runAbility from abTestExperimentsState"))
        assertEquals(mapOf<String, Any>(), config())
        flush()
        assertEquals(1, backend.events("ce").size)
    }

    @Test
    fun offeredGroupWithoutParametersFails() {
        startWith(exp(12, buy))
        // The stored experiment has values only for group B. Re-serving it with group C after
        // start makes the change fail with a message mentioning intersection, and the event is
        // still sent.
        serve(1, exp(12, buy, group = "C"))
        event("buy")
        flush()
        assertTrue(heard.last(), heard.last().startsWith("changed Failure") && "intersection" in heard.last())
        assertEquals(mapOf<String, Any>(), config())
        assertEquals(1, backend.events("ce").size)
    }

    @Test
    fun storedMarkerIsActivatedAtStartInsteadOfLoadingConfig() {
        startWith(exp(12, buy))
        event("buy")
        queued(Core.abTestController::applyConfig)
        heard.clear()
        // Restarting after apply activates the stored experiment without a second experiments
        // request, so the config already holds blue12.
        start(listener = listener)
        assertEquals(listOf("received Success", "prepare", "changed Success"), heard)
        assertEquals(mapOf("color" to "blue12"), config())
        assertEquals(1, backend.requests(EXPERIMENTS))
        // An event after this activation is held again until the next applyConfig.
        event("later")
        flush()
        assertTrue(backend.events("ce").none { it.getString("name") == "later" })
        queued(Core.abTestController::applyConfig)
        assertEquals("later", backend.events("ce").last().getString("name"))
    }

    @Test
    fun goingToBackgroundWhileTheOfferIsPendingFails() {
        backend.failWith(OFFER, 500)
        startWith(exp(12, buy))
        event("buy")
        // Offer requests fail, so going to background while waiting ends the change with a message
        // about background. After returning, a new buy event makes no offer and the config stays
        // empty.
        queued(Core.abTestController::stopActivity)
        assertTrue(heard.last(), heard.last().startsWith("changed Failure") && "background" in heard.last())
        backend.clearFailures()
        queued(Core.abTestController::startActivity)
        event("buy")
        assertTrue(offers().isEmpty())
        assertEquals(mapOf<String, Any>(), config())
    }

    @Test
    fun noOfferWithinTheActivationTimeFails() {
        backend.failWith(OFFER, 500)
        startWith(exp(12, buy))
        event("buy")
        // The failure arrives without any background call, with a message containing not received;
        // afterwards matching events make no further offer requests.
        waitFor(25) { heard.any { it.startsWith("changed") } }
        assertTrue(heard.toString(), heard.last().startsWith("changed Failure") && "not received" in heard.last())
        val asked = backend.requests(OFFER)
        backend.clearFailures()
        event("buy")
        assertEquals(asked, backend.requests(OFFER))
    }

    @Test
    fun newUserStartsWithoutExperimentAndReloadsConfig() {
        startWith(exp(12, buy), config = JSONObject().put("userCounting", true))
        event("buy")
        queued(Core.abTestController::applyConfig)
        heard.clear()
        // With userCounting on, a new user id reports the change first and then loads experiments
        // again, leaving that user with an empty config.
        run { SetUserIdTask(Core.analyticsProxy, "id")() }
        assertEquals(listOf("prepare", "changed Success", "received Success"), heard)
        assertEquals(mapOf<String, Any>(), config())
        assertEquals(2, backend.requests(EXPERIMENTS))
        heard.clear()
        // An empty id returns to the first user, whose applied config comes back with blue12.
        run { SetUserIdTask(Core.analyticsProxy, "")() }
        assertEquals(listOf("received Success", "prepare", "changed Success"), heard)
        assertEquals(mapOf("color" to "blue12"), config())
    }

    @Test
    fun activityStopAndStartDetachAndAttachTheEventWatch() {
        startWith(exp(12, buy))
        val activity = Robolectric.buildActivity(Activity::class.java).create().start()
        drain()
        // While the activity is stopped, a matching event makes no offer; after restart the same
        // event does.
        activity.stop()
        drain()
        event("buy")
        assertTrue(offers().isEmpty())
        activity.restart()
        drain()
        event("buy")
        assertEquals(listOf("[12]"), offers())
        activity.stop()
    }

    @Test
    fun conditionsMatchByCodePathOperatorAndType() {
        backend.refuseOffers = true
        val price = "parameters.price"
        // The first offer, [4], comes at start before any event, because the backend-type
        // condition country eq DE meets the served settings.
        startWith(
            exp(1, buy), exp(2, cond("ce", price, "gte", "10")), exp(3, cond("xx", "name", "eq", "buy")),
            exp(4, cond("", "country", "eq", "DE", "backend")), exp(5, cond("", "name", "eq", "buy", "backend")),
            exp(6, cond("ce", "name", "ne", "buy")), exp(7, cond("ce", "name", "zz", "buy")),
            exp(8, cond("ce", price, "lt", "10")), exp(9, buy, cond("ce", "name", "eq", "sell"))
        )
        // Buy with price 9 offers [1,8]: name eq buy matches 1, and 9 lt 10 matches 8 when
        // compared as numbers. Experiment 9 is left out, although its buy condition holds.
        event("buy", mapOf("price" to 9))
        // Sell with price 10 offers [2,6,9]: 10 gte 10 matches 2, name ne buy matches 6, and 9 now
        // has its sell condition too.
        event("sell", mapOf("price" to 10))
        // Experiment 3 with code xx, 5 with a backend path absent from settings, and 7 with
        // operator zz never appear.
        assertEquals(listOf("[4]", "[1,8]", "[2,6,9]"), offers())
    }

    @Test
    fun configLoadFailureIsReportedAndTheConfigTimeoutStopsTheModule() {
        startWith(exp(12, buy))
        heard.clear()
        backend.failWith(EXPERIMENTS, 500)
        // After a good first start, the experiments request fails. The listener first hears only
        // changed Failure, received Failure comes later, and after that a matching event makes no
        // offer.
        start(listener = listener)
        assertTrue(heard.toString(), heard.single().startsWith("changed Failure"))
        waitFor { "received Failure" in heard }
        event("buy")
        assertTrue(offers().isEmpty())
    }
}
