package com.eltenix.analytics.internal.network

import java.net.URLEncoder

/**
 * One built request. send() never throws: every outcome is a Response.
 */
internal class Request(
    val method: String,
    val url: String,
    val queryParams: Map<String, String>,
    val content: IRequestContent?,
    val requestIdentifier: String?,
    private val transport: (Request) -> Response
) {
    /**
     * The url followed by the URL-encoded query parameters, if there are any.
     */
    val fullUrl: String
        get() = if (queryParams.isEmpty()) url
        else url + "?" + queryParams.entries.joinToString("&") {
            // Keys and values are form-encoded, so a space becomes "+": q = "a b" gives "?q=a+b".
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }

    /**
     * Runs on the caller's thread; with Network it blocks until an answer or a timeout.
     */
    fun send(): Response = transport(this)
}
