package com.eltenix.analytics.internal.backend.repository

/**
 * The backend refused identification (HTTP 403); it is not repeated.
 */
internal object IdentificationNoRetry : IdentificationResult()
