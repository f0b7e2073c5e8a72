/*
 * Sealed base for the outcomes that fetchOffer returns.
 */
package com.eltenix.analytics.internal.backend.repository

internal sealed class RemoteOfferResult
