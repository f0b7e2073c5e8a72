package com.eltenix.analytics.internal.backend.repository

/**
 * The identification answer could not be read.
 */
internal object IdentificationReadError : IdentificationResult()
