package com.eltenix.analytics.analytics

import com.eltenix.analytics.SdkTest
import com.eltenix.analytics.internal.modues.analytics.AnalyticsConstants
import com.eltenix.analytics.internal.modues.analytics.GetDeviceIdAction
import com.eltenix.analytics.internal.modues.analytics.GetObfuscatedAccountIdAction
import com.eltenix.analytics.internal.modues.analytics.GetSdkVersionTask
import com.eltenix.analytics.internal.modues.analytics.GetTrackingAvailabilityTask
import com.eltenix.analytics.internal.modues.analytics.GetUserIdTask
import com.eltenix.analytics.internal.modues.analytics.ReplaceUserIdTask
import com.eltenix.analytics.internal.modues.analytics.SetTrackingAvailabilityTask
import com.eltenix.analytics.internal.modues.analytics.SetUserIdTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UserJobsTest : SdkTest() {
    private fun obfuscated() = ask<String> { GetObfuscatedAccountIdAction(proxy, it) }

    @Test
    fun userIdsSwitchAndRename() {
        start(config("userCounting" to true))
        val defaultAccount = obfuscated()
        run { SetUserIdTask(proxy, "u1")() }
        assertEquals("u1", ask<String> { GetUserIdTask(proxy, it) })
        shiftTimes(5000)
        val sent = codes().size
        run { SetUserIdTask(proxy, "u2")() }
        // With session times moved back, switching users ends the old session, then sends device
        // info and a new session start.
        assertEquals(listOf("ue", "di", "ss"), codes().drop(sent))
        run { ReplaceUserIdTask(proxy, "u2", "u3")() }
        assertEquals("u3", ask<String> { GetUserIdTask(proxy, it) })
        val device = ask<String> { GetDeviceIdAction(proxy, it) }
        assertTrue(backend.eventsOf(device).isNotEmpty())
        assertTrue(obfuscated().isNotEmpty())
        assertNotEquals(defaultAccount, obfuscated())
        assertEquals(AnalyticsConstants.SDK_VERSION, ask<String> { GetSdkVersionTask(proxy, it) })
    }

    @Test
    fun trackingOffDropsStoredAndSendsNothingUntilOn() {
        start()
        custom("stored")
        // Turning tracking off drops the event stored before it as well as the one made while off;
        // only the ts event with false is sent.
        run { SetTrackingAvailabilityTask(proxy, false)() }
        assertFalse(ask { GetTrackingAvailabilityTask(proxy, it) })
        custom("off")
        flush()
        assertEquals(listOf(false), backend.events("ts").map { it.getBoolean("trackingAllowed") })
        assertTrue(backend.events("ce").isEmpty())
        // Once tracking is on again, only events made from then on reach the backend, and the
        // second ts carries true.
        run { SetTrackingAvailabilityTask(proxy, true)() }
        custom("on")
        flush()
        assertTrue(ask { GetTrackingAvailabilityTask(proxy, it) })
        assertEquals(listOf(false, true), backend.events("ts").map { it.getBoolean("trackingAllowed") })
        assertEquals(listOf("on"), backend.events("ce").map { it.getString("name") })
    }
}
