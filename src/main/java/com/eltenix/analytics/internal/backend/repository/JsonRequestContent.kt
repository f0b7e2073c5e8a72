/*
 * Wraps a JSON string as request content: the body is the string's bytes, and the headers are the
 * supplied map laid over a default JSON content type. getBase64Headers base64-encodes the four
 * identifier headers without line breaks and falls back to the raw value if encoding fails.
 */
package com.eltenix.analytics.internal.backend.repository

import android.util.Base64
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.network.IRequestContent
import java.io.UnsupportedEncodingException

internal class JsonRequestContent(
    private val input: String,
    private val headers: Map<String, String>
) : IRequestContent {

    /**
     * Kotlin's toByteArray encodes with UTF-8.
     */
    override fun getContent(): ByteArray = input.toByteArray()

    override fun isEmpty(): Boolean = input.isEmpty()

    override fun getHeader(): Map<String, String> {
        // Caller headers are added after the default, so a supplied Content-type replaces it.
        val result: MutableMap<String, String> = mutableMapOf("Content-type" to "application/json")
        result.putAll(headers)
        return result
    }

    // Identifier headers whose values are sent base64-encoded
    private val encodedHeaderKeys = listOf("DeviceId", "PreviousDeviceId", "UserId", "PreviousUserId")

    override fun getBase64Headers(): Map<String, String> {
        val result = mutableMapOf("Content-type" to "application/json")

        headers.forEach {
            if (encodedHeaderKeys.contains(it.key)) {
                val encoded: String? = try {
                    // Base64.DEFAULT wraps long output with newlines; removing them keeps the
                    // header value on a single line.
                    Base64.encodeToString(it.value.toByteArray(), Base64.DEFAULT).replace("\n", "")
                } catch (e: UnsupportedEncodingException) {
                    Logger.error("", e)
                    null
                }

                if (encoded != null) {
                    result[it.key] = encoded
                } else {
                    Logger.error("Can't encode header to base64 string [${it.value}]")
                    result[it.key] = it.value
                }
            } else {
                result[it.key] = it.value
            }
        }

        return result
    }
}
