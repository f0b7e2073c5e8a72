package com.eltenix.analytics.external.anticheat

/**
 * The outcome of a receipt verification.
 */
enum class DTDReceiptStatus {
    /**
     * DTDVerifyResponse pairs one of these with the server's result string, which may be null.
     */
    ReceiptValid,
    ReceiptNotValid,
    ReceiptServerError,
    ReceiptInternalError
}
