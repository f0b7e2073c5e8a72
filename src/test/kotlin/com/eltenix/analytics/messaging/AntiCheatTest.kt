/*
 * Verifies a signed purchase receipt through the anti-cheat job and reads the answer its callback
 * delivers. Each test instance makes a new 1024-bit RSA key pair and signs the receipt with
 * SHA1withRSA. verify returns null if the callback gave no answer.
 */
package com.eltenix.analytics.messaging

import com.eltenix.analytics.SdkTest
import com.eltenix.analytics.external.anticheat.DTDReceiptStatus.*
import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.modues.anticheat.AntiCheatHolder
import com.eltenix.analytics.internal.modues.anticheat.VerifyPaymentAction
import com.eltenix.analytics.stub.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Test
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64

class AntiCheatTest : SdkTest() {
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
    private val publicKey = Base64.getEncoder().encodeToString(keys.public.encoded)
    private val receipt = """{"orderId":"GPA.1"}"""
    private val signature = Base64.getEncoder().encodeToString(Signature.getInstance("SHA1withRSA").run {
        initSign(keys.private)
        update(receipt.toByteArray())
        sign()
    })

    private fun verify(holder: AntiCheatHolder, receipt: String = this.receipt): DTDVerifyResponse? {
        var answer: DTDVerifyResponse? = null
        run(VerifyPaymentAction(holder, { answer = it }, receipt, signature, publicKey))
        return answer
    }

    @Test
    fun receiptIsVerifiedByTheServer() {
        start()
        assertEquals(DTDVerifyResponse(ReceiptValid, "GPA.1"), verify(Core.antiCheatHolder))
        // Replacing 1 with 2 changes the receipt after signing, so the signature was made over
        // other text and the answer is not valid.
        assertEquals(ReceiptNotValid, verify(Core.antiCheatHolder, receipt.replace("1", "2"))?.receiptStatus)
        backend.failWith(BackendStub.VERIFY, 500)
        // A 500 from the backend gives ReceiptServerError with no order id.
        assertEquals(DTDVerifyResponse(ReceiptServerError, null), verify(Core.antiCheatHolder))
    }

    @Test
    fun beforeInitializeTheAnswerIsInternalError() {
        // A holder that was never initialized answers internal error without sending any request.
        assertEquals(DTDVerifyResponse(ReceiptInternalError, null), verify(AntiCheatHolder()))
        assertEquals(0, backend.requests(BackendStub.VERIFY))
    }
}
