/*
 * Holds user properties, where country is a nullable var that starts as null.
 */
package com.eltenix.analytics.internal.backend.repository

internal data class UserProperties(var country: String? = null)
