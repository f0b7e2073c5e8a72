package com.eltenix.analytics.external.anticheat

/**
 * The verification status of a receipt, with the server's verification result when it sent one.
 */
data class DTDVerifyResponse(val receiptStatus: DTDReceiptStatus, val verificationResult: String?)
