/*
 * A no-argument function that checks a payment receipt and reports the result through the
 * callback, reading the service from the shared holder only when invoked.
 */
package com.eltenix.analytics.internal.modues.anticheat

import com.eltenix.analytics.external.anticheat.DTDReceiptStatus
import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.logger.Logger

internal class VerifyPaymentAction(private val holder: AntiCheatHolder,
                                   private val callback: (DTDVerifyResponse) -> Unit,
                                   private val receipt: String,
                                   private val signature: String,
                                   private val publicKey: String) : (() -> Unit) {

    override fun invoke() {
        // Without a service the caller still gets a callback, with an internal-error status and no
        // data.
        if (holder.antiCheatService == null) {
            Logger.error("In the verifyPayment method an error has occurred: The SDK is not initialized yet!")
            callback(DTDVerifyResponse(DTDReceiptStatus.ReceiptInternalError, null))
            return
        }

        holder.antiCheatService?.let {
            // The receipt keeps its default platform; the service's status goes straight to the
            // callback.
            callback(it.receiveReceiptStatus(Receipt(receipt = receipt, signature = signature, publicKey = publicKey)))
        }
    }
}
