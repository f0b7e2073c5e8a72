package com.eltenix.analytics.internal.network

/**
 * Starts requests to the backend.
 */
internal interface INetwork {
    /**
     * Nothing is sent until the builder's build() and then send().
     */
    fun post(url: String): RequestBuilder
}
