/*
 * Serves one experiment, 7, whose single condition matches a custom event named level_complete. It
 * then fires that event, a level up, a people value, a push token and an apply of the remote
 * config. It also builds a receipt and a signature with a freshly made key pair and passes both to
 * payment verification. Nothing is asserted; everything is printed after a flush.
 */
package com.eltenix.analytics.example

import com.eltenix.analytics.SdkTest
import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.external.analytics.DTDCustomEventParameters
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterLong
import com.eltenix.analytics.internal.modues.analytics.CustomEventAction
import com.eltenix.analytics.internal.modues.analytics.LevelUpTask
import com.eltenix.analytics.internal.modues.anticheat.VerifyPaymentAction
import org.json.JSONObject
import org.junit.Test
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64

/**
 * Starts the SDK against the backend stand-in, makes a few calls of each module and prints what
 * the backend received and what the callbacks answered. Run with `mvn -q test -Dtest=Example`.
 */
class Example : SdkTest() {
    private val heard = mutableListOf<String>()

    private val listener = object : DTDRemoteConfigListener {
        override fun onReceived(result: DTDRemoteConfigReceiveResult) { heard += "onReceived($result)" }
        override fun onPrepareToChange() { heard += "onPrepareToChange" }
        override fun onChanged(result: DTDRemoteConfigChangeResult, ex: Exception?) { heard += "onChanged($result)" }
    }

    @Test
    fun example() {
        // Groups A and B map button_color to red and blue; completionDate 0 and isTesting false
        // are sent along.
        backend.experiments = JSONObject(
            """{"timestamp": 1, "abTests": [{"experimentId": 7, "creationDate": 1, "updateDate": 1,
               "completionDate": 0, "isTesting": false,
               "parameters": [{"key": "button_color", "values": {"A": "red", "B": "blue"}}],
               "conditions": [{"code": "ce", "searchPath": ["name"], "conditionsType": "local",
                               "comparison": {"key": "${'$'}eq", "value": "level_complete"}}]}]}"""
        )
        start(listener = listener)

        run { CustomEventAction(Core.analyticsProxy, "level_complete", DTDCustomEventParameters(mapOf("stars" to 3)))() }
        run { LevelUpTask(Core.analyticsProxy, 2, mapOf("gold" to 100L))() }
        Core.peopleManager.queueSet("age", PeopleParameterLong(30))
        Core.pushMessaging.sendPushToken("push-token", true)
        run { Core.abTestController.applyConfig() }

        // A new 2048-bit RSA key pair is made on each run, so signature and public key differ
        // between runs. The receipt bytes are signed with SHA1withRSA, and both signature and key
        // are Base64 encoded.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val receipt = """{"orderId": "order-1"}"""
        val signature = Signature.getInstance("SHA1withRSA").run {
            initSign(keys.private)
            update(receipt.toByteArray())
            Base64.getEncoder().encodeToString(sign())
        }
        val publicKey = Base64.getEncoder().encodeToString(keys.public.encoded)
        run {
            // The callback records the verification answer in the same log as the remote config
            // callbacks.
            VerifyPaymentAction(Core.antiCheatHolder, { heard += "verifyPayment: $it" }, receipt, signature, publicKey)()
        }
        flush()

        println("Backend received:")
        // Prints every event the backend holds, then the remote config and the callback log.
        backend.events().forEach { println("  $it") }
        println("Remote config: ${Core.abTestController.getConfig()}")
        println("Callbacks answered:")
        heard.forEach { println("  $it") }
    }
}
