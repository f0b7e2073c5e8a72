/*
 * Wraps a version string in a data class, giving value-based equality and hashing.
 */
package com.eltenix.analytics.internal.helpfultools

internal data class Version(val version: String)
