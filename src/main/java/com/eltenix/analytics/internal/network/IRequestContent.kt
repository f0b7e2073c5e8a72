package com.eltenix.analytics.internal.network

/**
 * The body and headers of one request.
 */
internal interface IRequestContent {
    fun getContent(): ByteArray
    /**
     * When true, Network sends no body, only the headers.
     */
    fun isEmpty(): Boolean
    fun getHeader(): Map<String, String>

    /**
     * The headers as they are sent, with the identifier values base64-encoded.
     */
    fun getBase64Headers(): Map<String, String>
}
