/*
 * SDK version name and code; MessagingService sends SDK_VERSION with its category request.
 */
package com.eltenix.analytics.internal.modues.analytics

internal object AnalyticsConstants {
    const val SDK_VERSION = "1.0.0"
    const val SDK_VERSION_CODE = 1L
}
