package com.eltenix.analytics.internal.backend.repository

/**
 * No offer came: a connection, read or HTTP error.
 */
internal object NoOffer : RemoteOfferResult()
