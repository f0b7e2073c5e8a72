package com.eltenix.analytics.internal.backend.repository

/**
 * Identification gave no usable answer: an unexpected response kind, or JSON without ids or user data.
 */
internal object IdentificationUnknown : IdentificationResult()
