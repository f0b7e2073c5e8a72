package com.eltenix.analytics.internal.modues.anticheat

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.repository.BackendMessage
import com.eltenix.analytics.internal.core.ServicesFactory
import org.json.JSONObject

/**
 * Sends a receipt to the backend for verification. Runs synchronously on the calling (queue)
 * thread; failures come back as a status, never as an exception.
 */
internal class AntiCheatService(private val factory: ServicesFactory) {

    fun receiveReceiptStatus(receipt: Receipt): DTDVerifyResponse {
        val json = JSONObject().apply {
            put("receipt", receipt.receipt)
            put("signature", receipt.signature)
            put("publicKey", receipt.publicKey)
        }.toString()
        // Blocks the calling thread until verifyPayment returns.
        return factory.backendApi.verifyPayment(
            factory.appKey,
            BackendMessage(json, factory.projectService.getIdentifiers())
        )
    }
}
