package com.eltenix.analytics.internal.backend.repository

/**
 * The offer request gave an unexpected response kind or an unreadable answer.
 */
internal object UnknownOffer : RemoteOfferResult()
