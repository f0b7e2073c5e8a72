/*
 * Sends each request over HttpURLConnection on the caller's thread and maps what happens to a
 * Response. post() returns a builder bound to execute, so Request.send() runs execute directly. A
 * failure while connecting or writing gives ResponseConnectionNull; a failure while reading the
 * answer gives ResponseDataReadError.
 */
package com.eltenix.analytics.internal.network

import com.eltenix.analytics.internal.logger.Logger
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends requests with HttpURLConnection. Headers come from the content's base64 form; the body is
 * left out when the content is empty.
 */
internal class Network : INetwork {

    override fun post(url: String): RequestBuilder = RequestBuilder("POST", url, ::execute)

    private fun execute(request: Request): Response {
        // Computed once: the same bytes are written and, as sentText, returned in ResponseError;
        // empty content gives null, so no body is written.
        val body = request.content?.takeUnless { it.isEmpty() }?.getContent()
        val sentText = body?.toString(Charsets.UTF_8).orEmpty()
        val name = request.requestIdentifier?.let { " [$it]" }.orEmpty()
        Logger.debug("[Network] ${request.method} ${request.fullUrl}$name")

        val connection = try {
            (URL(request.fullUrl).openConnection() as HttpURLConnection).apply {
                requestMethod = request.method
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                // The base64 form is sent, not getHeader(); headers must be set before the stream
                // opens or connect() runs.
                request.content?.getBase64Headers()?.forEach { (key, value) -> setRequestProperty(key, value) }
                if (body != null) {
                    doOutput = true
                    setFixedLengthStreamingMode(body.size)
                    outputStream.use { it.write(body) }
                } else {
                    // Connecting here puts connect errors in the first catch, not the read catch.
                    connect()
                }
            }
        } catch (e: Exception) {
            Logger.error("[Network] Cannot connect to ${request.url}$name", e)
            return Response.ResponseConnectionNull
        }

        return try {
            val code = connection.responseCode
            when (code) {
                in 200..299 -> Response.ResponseResult(
                    connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
                )
                // 403 is matched before else, so it never becomes a ResponseError.
                HTTP_DO_NOT_RETRY -> Response.DoNotRetryIdentification
                else -> Response.ResponseError(code, connection.responseMessage, sentText)
            }
        } catch (e: Exception) {
            Logger.error("[Network] Cannot read the answer from ${request.url}$name", e)
            Response.ResponseDataReadError(e.message)
        } finally {
            // Runs on every path, after the 2xx body has been read.
            connection.disconnect()
        }
    }

    companion object {
        private const val TIMEOUT_MS = 10_000
        private const val HTTP_DO_NOT_RETRY = HttpURLConnection.HTTP_FORBIDDEN
    }
}
