/*
 * Checks what starting the SDK sends, how activity lifecycle ends one session and starts the next,
 * and the event count that triggers sending.
 */
package com.eltenix.analytics.analytics

import android.app.Activity
import com.eltenix.analytics.SdkTest
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterString
import com.eltenix.analytics.internal.modues.analytics.GetDeviceIdAction
import com.eltenix.analytics.stub.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class StartTest : SdkTest() {
    @Test
    fun startSendsDeviceInfoAndSessionAndIdentifies() {
        start(config("eventsCountToSend" to 7))
        val codes = codes()
        assertTrue(codes.toString(), codes.containsAll(listOf("di", "ss")))
        assertEquals(1, backend.requests(BackendStub.CONFIG))
        assertEquals(1, backend.requests(BackendStub.IDENTIFICATION))
        assertEquals(7, engine.projectService.getEventsCountToSend())
        val deviceId = ask<String> { GetDeviceIdAction(proxy, it) }
        // The id the backend issued for this device id must equal the one kept in the device
        // identifiers.
        assertEquals(backend.eltenixIdOf(deviceId), engine.projectService.getDeviceIdentifiers().eltenixId)
    }

    @Test
    fun backgroundEndsSessionAndForegroundStartsNext() {
        start(config("sessionTimeout" to 0))
        Core.peopleManager.queueSet("nick", PeopleParameterString("bob"))
        accrue("gold", 5)
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        drain()
        // Moving the times back by 5000 makes the session older, so the ue length is at least 5.
        shiftTimes(5000)
        val sent = codes().size
        activity.pause().stop()
        drain()
        // Going to background sends pending accruals, the people change and the session end, in
        // that order.
        assertEquals(listOf("ca", "pl", "ue"), codes().drop(sent))
        assertTrue(backend.events("ue").single().getLong("length") >= 5)
        val session = backend.events("ss").single().getLong("sessionId")
        shiftTimes(5000)
        activity.start()
        drain()
        assertNotEquals(session, backend.events("ss").last().getLong("sessionId"))
        activity.stop().destroy()
    }

    @Test
    fun flushAndReportAtConfiguredCount() {
        // With a count of 3, the third custom event sends a, b and c without a flush; d waits for
        // flush.
        start(config("eventsCountToSend" to 3))
        custom("a")
        custom("b")
        assertTrue(backend.events("ce").isEmpty())
        custom("c")
        assertEquals(listOf("a", "b", "c"), backend.events("ce").map { it.getString("name") })
        custom("d")
        flush()
        assertEquals("d", backend.events("ce").last().getString("name"))
    }
}
