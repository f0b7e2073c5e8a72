/*
 * Sealed base for the outcomes returned by identify.
 */
package com.eltenix.analytics.internal.backend.repository

internal sealed class IdentificationResult
