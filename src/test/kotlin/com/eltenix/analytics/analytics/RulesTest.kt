/*
 * Checks the rules that stop or delay events: config exclusions, argument checks, keeping reports
 * when the backend fails, and sending leftover accruals at the next start. The restart tests stop
 * the engine's timers, call Core.initialize again and drain, then read what the new start sent.
 */
package com.eltenix.analytics.analytics

import android.content.ContentValues
import com.eltenix.analytics.SdkTest
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDSocialNetwork
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.domain.events.correncyPayment.CurrencyPaymentType
import com.eltenix.analytics.internal.modues.analytics.AdImpressionAction
import com.eltenix.analytics.internal.modues.analytics.CurrencyPaymentAction
import com.eltenix.analytics.internal.modues.analytics.GetCurrentLevelAction
import com.eltenix.analytics.internal.modues.analytics.LevelUpTask
import com.eltenix.analytics.internal.modues.analytics.ReferrerTask
import com.eltenix.analytics.internal.modues.analytics.SetCurrentLevelTask
import com.eltenix.analytics.internal.modues.analytics.SetUserIdTask
import com.eltenix.analytics.internal.modues.analytics.SocialNetworkConnectTask
import com.eltenix.analytics.internal.modues.analytics.SubscriptionHistoryAction
import com.eltenix.analytics.internal.modues.analytics.TutorialAction
import com.eltenix.analytics.internal.storage.sqlite.DatabaseHelper
import com.eltenix.analytics.stub.BackendStub
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest : SdkTest() {
    @Test
    fun configExcludesWholeCodeOrKey() {
        // ce lists one excluded name, secret, while sc has an empty array, and with it no sc event
        // is sent.
        start(config("excluded" to JSONObject().put("ce", JSONArray(listOf("secret"))).put("sc", JSONArray())))
        custom("secret")
        custom("open")
        run { SocialNetworkConnectTask(proxy, DTDSocialNetwork("vk"))() }
        flush()
        assertEquals(listOf("open"), backend.events("ce").map { it.getString("name") })
        assertTrue(backend.events("sc").isEmpty())
    }

    @Test
    fun invalidArgumentsSendNothing() {
        start()
        // Counts what start sent, so the later check sees only what the invalid calls sent, which
        // must be nothing.
        val sent = codes().size
        custom("")
        run { LevelUpTask(proxy, 0, mapOf("gold" to 1L))() }
        run { SetCurrentLevelTask(proxy, 0)() }
        accrue("gold", 0)
        run { AdImpressionAction(proxy, "admob", -1.0, "banner", "main")() }
        run { CurrencyPaymentAction(proxy, CurrencyPaymentType.REAL_CURRENCY_PAYMENT, "gem", 1.0, "USD", "")() }
        run { SubscriptionHistoryAction(proxy, listOf("not json"))() }
        run { TutorialAction(proxy, -1)() }
        run { ReferrerTask(proxy, mapOf(DTDReferralProperty.Source to " "))() }
        proxy.trackVirtualCurrencyPayment("sword", "weapon", 1, mapOf("gold" to -3))
        flush()
        assertEquals(emptyList<String>(), codes().drop(sent))
        // The level stays 1 because the zero level was not taken.
        assertEquals(1, ask<Int> { GetCurrentLevelAction(proxy, it) })
    }

    @Test
    fun reportsKeptOnBackendErrorAndAccrualsLeftOverAreSentByNextStart() {
        backend.failWith(BackendStub.REPORT, 500)
        start()
        accrue("gold", 3)
        custom("kept")
        flush()
        // With reports failing, nothing arrives, and the events are kept for the next start.
        assertTrue(backend.events().isEmpty())
        backend.clearFailures()
        run { engine.timerService.stopTimers() }
        Core.initialize(app, "app-key")
        drain()
        // The next start sends di and ss, then the kept ce and the leftover ca, before another di.
        assertEquals(listOf("di", "ss", "ce", "ca", "di"), codes().take(5))
        assertEquals(3, backend.events("ca").single().obj("earned", "gold").getLong("quest"))
    }

    @Test
    fun leftOverAccrualsAreSentInSessionOrder() {
        start()
        accrue("gold", 1)
        run { SetUserIdTask(proxy, "b")() }
        accrue("gold", 2)
        DatabaseHelper(app).writableDatabase.use { db ->
            // The default user, stored first, gets the later session.
            listOf("1" to 2L, "0" to 1L).forEach { (isDefault, session) ->
                db.update("users", ContentValues().apply { put("sessionId", session) }, "isDefaultUser = ?", arrayOf(isDefault))
            }
        }
        run { engine.timerService.stopTimers() }
        Core.initialize(app, "app-key")
        drain()
        // User b's row now has session 1 and the default user's row has session 2, so b's accrual
        // of 2 is sent before the default user's 1.
        assertEquals(listOf(2L, 1L), backend.events("ca").map { it.obj("earned", "gold").getLong("quest") })
    }
}
