/*
 * Shared helpers for the analytics tests: quick ways to fire custom and accrual jobs, read a
 * getter job's answer, age the active user's session times and build or walk JSON.
 */
package com.eltenix.analytics.analytics

import com.eltenix.analytics.SdkTest
import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDCustomEventParameters
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.modues.analytics.AnalyticsEngine
import com.eltenix.analytics.internal.modues.analytics.CurrencyAccrualAction
import com.eltenix.analytics.internal.modues.analytics.CustomEventAction
import org.json.JSONObject

// Small helpers shared by the analytics job tests.

internal val proxy get() = Core.analyticsProxy
/**
 * Read through a getter, so it uses whatever proxy Core holds at the moment of access; the cast
 * fails if the service is another type.
 */
internal val engine get() = proxy.service as AnalyticsEngine

internal fun SdkTest.custom(name: String, params: Map<String, Any> = emptyMap()) =
    run { CustomEventAction(proxy, name, DTDCustomEventParameters(params))() }

/**
 * Every accrual uses the source quest, which is the key the tests read under earned and the
 * currency name.
 */
internal fun SdkTest.accrue(name: String, amount: Int, type: DTDAccrualType = DTDAccrualType.Earned) =
    run { CurrencyAccrualAction(proxy, name, amount, "quest", type)() }

/** Runs a getter job and returns what its callback answered. */
internal fun <T> SdkTest.ask(job: ((T) -> Unit) -> () -> Unit): T {
    // The callback stores into answer, and whatever answer holds once run returns is the result.
    var answer: T? = null
    run(job { answer = it })
    @Suppress("UNCHECKED_CAST")
    return answer as T
}

/** Moves the active user's foreground and background times [ms] into the past. */
internal fun SdkTest.shiftTimes(ms: Long) = run {
    // Null times stay null. The tests shift by 5000 to make the current session at least that much
    // older.
    engine.userService.getActiveUser().apply {
        lastForegroundTime = lastForegroundTime?.minus(ms)
        lastBackgroundTime = lastBackgroundTime?.minus(ms)
    }
}

internal fun config(vararg values: Pair<String, Any>) = JSONObject(mapOf(*values))

/**
 * Walks nested objects key by key, so obj("earned", "gold") is
 * getJSONObject("earned").getJSONObject("gold"); with no keys it returns the receiver.
 */
internal fun JSONObject.obj(vararg path: String): JSONObject = path.fold(this) { o, k -> o.getJSONObject(k) }
