/*
 * Exercises the people manager held by Core: setting, incrementing, unsetting and clearing values,
 * reading them back through queueGetValue, and checking the parameters of the last "pl" event
 * after a flush. Reserved keys (gender, age, cheater) match in any letter case, are sent in
 * lowercase and accept only their own type. Keys that the config excludes for "pl" are never
 * stored. Every call goes through run, and reads rely on the callback having fired before run
 * returns.
 */
package com.eltenix.analytics.people

import com.eltenix.analytics.SdkTest
import com.eltenix.analytics.external.people.DTDGender
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.domain.events.people.PeopleParameter
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterBoolean
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterDouble
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterGender
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterLong
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterString
import com.eltenix.analytics.internal.modues.people.ClearUserAction
import com.eltenix.analytics.internal.modues.people.PeopleManager
import com.eltenix.analytics.internal.modues.people.UnsetAction
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class PeopleTest : SdkTest() {
    /**
     * A getter, so each use reads Core.peopleManager anew instead of keeping one instance.
     */
    private val people get() = Core.peopleManager

    private fun get(key: String, manager: PeopleManager = people): PeopleParameter? {
        var answered = false
        var result: PeopleParameter? = null
        // queueGetValue answers through the callback; the assertion below turns a callback that
        // never ran into a failure, rather than a null that would look like a missing key.
        run { manager.queueGetValue("get", key) { answered = true; result = it } }
        assertTrue("callback answered for $key", answered)
        return result
    }

    /** The parameters of the last `pl` event after a flush (JSONObject.NULL when cleared). */
    private fun sentParameters(): Any {
        // The flush sends pending events, so the newest "pl" event reflects every change queued
        // before this call.
        flush()
        return backend.events("pl").last().get("parameters")
    }

    @Test
    fun setStoresUnderReservedSpellingAndSendsIt() {
        start()
        run { people.queueSet("GeNdEr", PeopleParameterGender(DTDGender.Female)) }
        run { people.queueSet("name", PeopleParameterString("Ann")) }
        // Reading with the lowercase key finds the value set as "GeNdEr", since reserved keys
        // match in any case.
        assertEquals(PeopleParameterGender(DTDGender.Female), get("gender"))
        val sent = sentParameters() as JSONObject
        assertEquals("female", sent.getString("gender"))
        assertEquals("Ann", sent.getString("name"))
        assertFalse(sent.has("GeNdEr"))
        // The card belongs to the active user.
        run { Core.analyticsProxy.service!!.setUserId("u2") }
        // The card follows the user id: under "u2" the value is absent, and setting the empty id
        // back brings back the card that holds "Ann".
        assertNull(get("name"))
        run { Core.analyticsProxy.service!!.setUserId("") }
        assertEquals(PeopleParameterString("Ann"), get("name"))
    }

    @Test
    fun reservedKeysNeedTheirType() {
        start()
        run { people.queueSet("Age", PeopleParameterString("ten")) }
        run { people.queueSet("CHEATER", PeopleParameterLong(1)) }
        run { people.queueSet("gender", PeopleParameterString("Male")) }
        run { people.queueIncrement("AGE", PeopleParameterDouble(1.5)) }
        // All four calls above were refused: age got a string and an increment by a double,
        // cheater got a long, and gender got a plain string in place of a gender value.
        assertNull(get("age"))
        assertNull(get("cheater"))
        assertNull(get("gender"))
        run { people.queueSet("Cheater", PeopleParameterBoolean(true)) }
        run { people.queueIncrement("aGe", PeopleParameterLong(30)) }
        assertEquals(PeopleParameterBoolean(true), get("CHEATER"))
        // Incrementing an age that was never set stores the increment itself, 30.
        assertEquals(PeopleParameterLong(30), get("age"))
    }

    @Test
    fun setValueKeepsTheKeyAndSkipsTheTypeCheck() {
        start()
        run { people.queueSetValue("setAge", "AGE", PeopleParameterString("old")) }
        run { people.queueSetValue("setAge", "", PeopleParameterString("x")) }
        // An empty key is refused, and the error names the method passed as the first argument.
        assertTrue(ShadowLog.getLogs().any { it.msg.startsWith("In the setAge method") })
        // The value is sent under "AGE" as written and keeps its string type, unlike queueSet,
        // which enforces the type of a reserved key and sends it in lowercase.
        assertEquals("old", (sentParameters() as JSONObject).getString("AGE"))
    }

    @Test
    fun getAnswersStoredValueOrNull() {
        start()
        run { people.queueSet("score", PeopleParameterDouble(2.5)) }
        assertEquals(PeopleParameterDouble(2.5), get("score"))
        // Unknown, blank and very long keys all answer with null, and the callback still runs.
        assertNull(get("unknown"))
        assertNull(get(" "))
        assertNull(get("k".repeat(1000)))
    }

    @Test
    fun incrementAddsToLongDoubleOrMissing() {
        start()
        run { people.queueSet("l", PeopleParameterLong(2)) }
        run { people.queueSet("d", PeopleParameterDouble(0.5)) }
        run { people.queueSet("s", PeopleParameterString("x")) }
        run { people.queueIncrement("l", PeopleParameterLong(3)) }
        run { people.queueIncrement("d", PeopleParameterLong(1)) }
        run { people.queueIncrement("m", PeopleParameterDouble(1.25)) }
        run { people.queueIncrement("ml", PeopleParameterLong(4)) }
        run { people.queueIncrement("l", PeopleParameterString("1")) }
        run { people.queueIncrement("n", PeopleParameterBoolean(true)) }
        // Traced: l = 2 + 3 = Long 5; d = 0.5 + Long 1 = Double 1.5; m and ml were missing, so
        // they take the increment as is; the String and Boolean increments were refused, so l
        // stays 5 and n stays absent.
        assertEquals(PeopleParameterLong(5), get("l"))
        assertEquals(PeopleParameterDouble(1.5), get("d"))
        assertEquals(PeopleParameterDouble(1.25), get("m"))
        assertEquals(PeopleParameterLong(4), get("ml"))
        assertNull(get("n"))
        run { people.queueIncrement("l", PeopleParameterDouble(0.5)) }
        run { people.queueIncrement("s", PeopleParameterLong(7)) }
        // Long 5 plus Double 0.5 becomes Double 5.5, and a Long increment on the string "x"
        // replaces it with Long 7.
        assertEquals(PeopleParameterDouble(5.5), get("l"))
        assertEquals(PeopleParameterLong(7), get("s"))
        val sent = sentParameters() as JSONObject
        assertEquals(5.5, sent.getDouble("l"), 0.0)
        assertEquals(7L, sent.getLong("s"))
    }

    @Test
    fun unsetRemovesKeysAndSendsThemCleared() {
        start()
        run { people.queueSet("a", PeopleParameterLong(1)) }
        run { people.queueSet("b", PeopleParameterLong(2)) }
        // The sets are flushed first, so the "pl" event read below holds only the unset keys.
        flush()
        run(UnsetAction(people, listOf("a", "Gender")))
        val sent = sentParameters() as JSONObject
        assertEquals(JSONObject.NULL, sent.get("a"))
        // An unset key is sent as JSON null even when it never held a value, and "Gender" goes out
        // in lowercase as a reserved key.
        assertEquals(JSONObject.NULL, sent.get("gender"))
        assertFalse(sent.has("b"))
        assertNull(get("a"))
        assertEquals(PeopleParameterLong(2), get("b"))
    }

    @Test
    fun clearUserClearsTheCardAndSendsNullParameters() {
        start()
        run { people.queueSet("a", PeopleParameterLong(1)) }
        flush()
        run(ClearUserAction(people))
        assertNull(get("a"))
        // After a clear, the whole parameters field is JSON null, not an empty object.
        assertEquals(JSONObject.NULL, sentParameters())
        run { people.queueSet("b", PeopleParameterLong(2)) }
        // The next set starts from an empty card, so "a" from before the clear is not sent again.
        val sent = sentParameters() as JSONObject
        assertEquals(2L, sent.getLong("b"))
        assertFalse(sent.has("a"))
    }

    @Test
    fun excludedKeysAreNotStored() {
        // The config excludes the key "secret" for "pl" events.
        start(JSONObject("""{"excluded": {"pl": ["secret"]}}"""))
        run { people.queueSet("secret", PeopleParameterLong(1)) }
        run { people.queueSetValue("m", "secret", PeopleParameterLong(1)) }
        run { people.queueIncrement("secret", PeopleParameterLong(1)) }
        run { people.queueSet("open", PeopleParameterLong(1)) }
        // Set, setValue and increment are all refused for the excluded key, while "open" is still
        // stored.
        assertNull(get("secret"))
        assertFalse((sentParameters() as JSONObject).has("secret"))
    }

    @Test
    fun beforeInitializeOnlyLogsAndGetStillAnswers() {
        // Core is one object per JVM, so the manager as it is before initialize is built afresh.
        val manager = PeopleManager()
        // The log is cleared first, so only the messages of the calls below are counted.
        ShadowLog.clear()
        run { manager.queueSet("a", PeopleParameterLong(1)) }
        run { manager.queueSetValue("m", "a", PeopleParameterLong(1)) }
        run { manager.queueIncrement("a", PeopleParameterLong(1)) }
        run(UnsetAction(manager, listOf("a")))
        run(ClearUserAction(manager))
        assertNull(get("a", manager))
        val logs = ShadowLog.getLogs().filter { "not initialized" in it.msg }
        // Six messages for the six calls above, the read included, which still answered with null.
        assertEquals(6, logs.size)
    }
}
