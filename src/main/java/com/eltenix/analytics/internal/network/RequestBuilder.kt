package com.eltenix.analytics.internal.network

/**
 * Collects the parts of one request; build() hands them, with the transport, to a Request.
 */
internal class RequestBuilder(
    private val method: String,
    private val url: String,
    private val transport: (Request) -> Response
) {
    /**
     * Insertion order is the order in the url; setting a key again replaces the value but keeps
     * its first place.
     */
    private val queryParams = linkedMapOf<String, String>()
    private var content: IRequestContent? = null
    private var requestIdentifier: String? = null

    fun setQueryParam(key: String, value: String) {
        queryParams[key] = value
    }

    fun setContent(content: IRequestContent) {
        this.content = content
    }

    /**
     * Names the request in log lines only.
     */
    fun setRequestIdentifier(id: String) {
        requestIdentifier = id
    }

    /**
     * The params are copied, so setQueryParam calls after build do not change this Request.
     */
    fun build(): Request = Request(method, url, queryParams.toMap(), content, requestIdentifier, transport)
}
