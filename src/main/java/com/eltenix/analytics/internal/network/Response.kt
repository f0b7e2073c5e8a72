package com.eltenix.analytics.internal.network

/**
 * Outcome of sending a request.
 */
internal sealed class Response {
    /**
     * A 2xx answer; result is the body as UTF-8 text.
     */
    data class ResponseResult(val result: String) : Response()

    /**
     * Any other HTTP status; failedPackage is the body that was sent.
     */
    data class ResponseError(
        val responseCode: Int,
        val responseMessage: String?,
        val failedPackage: String
    ) : Response()

    /**
     * The connection was made, but the answer could not be read.
     */
    data class ResponseDataReadError(val message: String?) : Response()

    /**
     * No connection could be made (unknown host, no route, connect timeout).
     */
    object ResponseConnectionNull : Response()

    /**
     * HTTP 403: the server refuses this app or device, so the request is not to be repeated.
     */
    object DoNotRetryIdentification : Response()
}
