/*
 * Checks that push token, receive and opened calls become "pt", "pr" and "po" events carrying the
 * id of the current session, and that a receive sent after the session has lapsed in the
 * background carries no sessionId. A QueuedPushMessaging that is built on its own, before
 * initialization, only logs one error per call. Events are read from the backend only after drain
 * and flush.
 */
package com.eltenix.analytics.messaging

import com.eltenix.analytics.SdkTest
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.modues.analytics.AnalyticsEngine
import com.eltenix.analytics.internal.modues.messaging.QueuedPushMessaging
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class PushTest : SdkTest() {
    @Test
    fun pushEventsAreReportedWithTheValidSession() {
        // A timeout of 0 lets the session lapse right after stopActivity, so the test need wait
        // only a few milliseconds.
        start(JSONObject().put("sessionTimeout", 0))
        // single() also asserts that starting opened exactly one session.
        val session = backend.events("ss").single().getLong("sessionId")
        Core.pushMessaging.sendPushToken("token-1", true)
        Core.pushMessaging.sendPushReceive(111, 7)
        Core.pushMessaging.sendPushOpened(222, 7, "yes")
        drain()
        flush()
        val pt = backend.events("pt").single()
        // Token, flag and session id are compared together; the session id must equal the one from
        // the "ss" event.
        assertEquals(listOf("token-1", true, session), listOf(pt.getString("token"), pt.getBoolean("enabled"), pt.getLong("sessionId")))
        val pr = backend.events("pr").single()
        assertEquals(listOf(111L, 7L, session), listOf(pr.getLong("timestamp"), pr.getLong("notificationId"), pr.getLong("sessionId")))
        val po = backend.events("po").single()
        assertEquals(listOf(222L, 7L, "yes", session), listOf(po.getLong("timestamp"), po.getLong("notificationId"), po.getString("buttonId"), po.getLong("sessionId")))

        // Once in the background past the session timeout (0 s), the session is no longer valid.
        run { (Core.analyticsProxy.service as AnalyticsEngine).stopActivity() }
        // The pause makes sure some time has passed in the background, so that the elapsed time is
        // greater than the 0 s timeout.
        Thread.sleep(5)
        Core.pushMessaging.sendPushReceive(333, 8)
        drain()
        flush()
        // last() is the "pr" event for timestamp 333, sent after the session lapsed.
        assertFalse(backend.events("pr").last().has("sessionId"))
    }

    @Test
    fun pushBeforeInitializeOnlyLogs() {
        // A fresh instance is not tied to the initialized Core, so every call below takes the
        // not-initialized path.
        val push = QueuedPushMessaging()
        push.sendPushToken("token-1", true)
        push.sendPushReceive(111, 7)
        push.sendPushOpened(222, 7, null)
        drain()
        val errors = ShadowLog.getLogsForTag("EltenixAnalytics").map { it.msg }.filter { "not initialized" in it }
        // One message per call, in call order, each naming the method; the null buttonId adds no
        // further error.
        assertEquals(listOf("pushToken", "pushReceive", "pushOpened").map { "In the $it method an error has occurred: The SDK is not initialized yet!" }, errors)
    }
}
