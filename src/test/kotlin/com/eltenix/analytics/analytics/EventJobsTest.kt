/*
 * Drives the analytics jobs through the proxy and checks what the backend received, grouped by
 * event code. The first test covers custom events, balance, currency accruals and level ups. The
 * second covers the timed accrual report and payments, and the third covers history, tutorial,
 * social, progression, referrer and ad events. Repeated calls show which events are sent only
 * once.
 */
package com.eltenix.analytics.analytics

import com.eltenix.analytics.SdkTest
import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDSocialNetwork
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.domain.events.correncyPayment.CurrencyPaymentType
import com.eltenix.analytics.internal.modues.analytics.AdImpressionAction
import com.eltenix.analytics.internal.modues.analytics.CurrencyPaymentAction
import com.eltenix.analytics.internal.modues.analytics.CurrentBalanceAction
import com.eltenix.analytics.internal.modues.analytics.FinishProgressionAction
import com.eltenix.analytics.internal.modues.analytics.GetCurrentLevelAction
import com.eltenix.analytics.internal.modues.analytics.IsRestoreHistoryRequiredTask
import com.eltenix.analytics.internal.modues.analytics.LevelUpTask
import com.eltenix.analytics.internal.modues.analytics.ReferrerTask
import com.eltenix.analytics.internal.modues.analytics.SetCurrentLevelTask
import com.eltenix.analytics.internal.modues.analytics.SocialNetworkConnectTask
import com.eltenix.analytics.internal.modues.analytics.SocialNetworkPostAction
import com.eltenix.analytics.internal.modues.analytics.StartProgressionAction
import com.eltenix.analytics.internal.modues.analytics.SubscriptionHistoryAction
import com.eltenix.analytics.internal.modues.analytics.TutorialAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EventJobsTest : SdkTest() {
    @Test
    fun customEventBalanceAndLevels() {
        start()
        custom("open", mapOf("n" to 1, "s" to "x"))
        // Two balance reports give a single cb event holding the first value, 10.
        run { CurrentBalanceAction(proxy, mapOf("gold" to 10L))() }
        run { CurrentBalanceAction(proxy, mapOf("gold" to 11L))() }
        accrue("gold", 4)
        accrue("gem", 2, DTDAccrualType.Bought)
        proxy.trackVirtualCurrencyPayment("sword", "weapon", 1, mapOf("gold" to 3))
        // The first level up carries the currency gathered since start: earned gold 4, bought gem
        // 2 and spent gold 3. The ca event is sent before it.
        run { LevelUpTask(proxy, 2, mapOf("gold" to 11L))() }
        accrue("gold", 9)
        // Gold 9 is accrued between the two level ups, yet the level 5 event has no
        // earnedCurrency.
        run { LevelUpTask(proxy, 5, mapOf("gold" to 20L))() }
        run { SetCurrentLevelTask(proxy, 7)() }
        flush()
        val ce = backend.events("ce").single()
        assertEquals("open", ce.getString("name"))
        assertEquals("x", ce.obj("parameters").getString("s"))
        assertEquals(10, backend.events("cb").single().obj("balance").getLong("gold"))
        val codes = codes()
        assertTrue(codes.toString(), codes.indexOf("ca") < codes.indexOf("lu"))
        // Destructuring takes the first two lu events in the order they were sent.
        val (step, jump) = backend.events("lu")
        assertEquals(4, step.obj("earnedCurrency").getLong("gold"))
        assertEquals(2, step.obj("boughtCurrency").getLong("gem"))
        assertEquals(3, step.obj("spendCurrency").getLong("gold"))
        assertEquals(5, jump.getInt("level"))
        assertFalse(jump.has("earnedCurrency"))
        assertEquals(7, ask<Int> { GetCurrentLevelAction(proxy, it) })
    }

    @Test
    fun accrualTickAndPayments() {
        // An accrual interval of 1 lets the timed report fire. waitFor keeps flushing until a ca
        // event exists, and that event sums both accruals, 4 + 6 = 10, under earned, gold, quest.
        start(config("currencyAccrualInterval" to 1))
        accrue("gold", 4)
        accrue("gold", 6)
        waitFor {
            flush()
            backend.events("ca").isNotEmpty()
        }
        assertEquals(10, backend.events("ca").single().obj("earned", "gold").getLong("quest"))
        proxy.trackVirtualCurrencyPayment("sword", "weapon", 2, mapOf("gold" to 3))
        // Each order id is paid twice, but only one rp and one sbs event arrive.
        repeat(2) {
            run { CurrencyPaymentAction(proxy, CurrencyPaymentType.REAL_CURRENCY_PAYMENT, "gem", 1.5, "USD", "o1")() }
            run { CurrencyPaymentAction(proxy, CurrencyPaymentType.SUBSCRIPTION_PAYMENT, "vip", 9.0, "USD", "o2")() }
        }
        flush()
        val vp = backend.events("vp").single()
        assertEquals("sword", vp.getString("purchaseId"))
        assertEquals(2, vp.getLong("amount"))
        assertEquals(3, vp.obj("resources").getLong("gold"))
        assertEquals("o1", backend.events("rp").single().getString("orderId"))
        assertEquals("o2", backend.events("sbs").single().getString("orderId"))
    }

    @Test
    fun historyTutorialSocialProgressionReferrerAndAd() {
        start()
        // Restoring history is required until a history is sent; sending it twice still gives a
        // single sbsr event.
        assertTrue(ask { IsRestoreHistoryRequiredTask(proxy, it) })
        repeat(2) { run { SubscriptionHistoryAction(proxy, listOf("""{"orderId":"h1"}"""))() } }
        assertFalse(ask { IsRestoreHistoryRequiredTask(proxy, it) })
        // The tutorial step here, like the referrer later, is sent twice and arrives once.
        repeat(2) { run { TutorialAction(proxy, 1)() } }
        val vk = DTDSocialNetwork("vk")
        run { SocialNetworkConnectTask(proxy, vk)() }
        run { SocialNetworkPostAction(proxy, vk, "win")() }
        run { StartProgressionAction(proxy, DTDStartProgressionEventParameters("map", 2), "dungeon")() }
        // Only dungeon was started, so finishing cave sends nothing. The single pe event is
        // dungeon, carrying the start's source map.
        for (name in listOf("cave", "dungeon")) {
            run { FinishProgressionAction(proxy, DTDFinishProgressionEventParameters(true, 30), name)() }
        }
        repeat(2) { run { ReferrerTask(proxy, mapOf(DTDReferralProperty.Source to "ads"))() } }
        run { AdImpressionAction(proxy, "admob", 0.5, "banner", "main")() }
        flush()
        val history = backend.events("sbsr").single().getJSONArray("purchases")
        assertEquals("h1", history.getJSONObject(0).getString("orderId"))
        assertEquals(1, backend.events("tr").single().getInt("step"))
        assertEquals("vk", backend.events("sc").single().getString("name"))
        assertEquals("win", backend.events("sp").single().getString("reason"))
        val pe = backend.events("pe").single()
        assertEquals("dungeon", pe.getString("name"))
        assertEquals("map", pe.obj("locationData").getString("source"))
        assertEquals("ads", backend.events("rf").single().getString("source"))
        assertEquals("admob", backend.events("adrv").single().getString("network"))
    }
}
