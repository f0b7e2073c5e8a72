/*
 * Declares the backend calls the SDK makes. Each takes an app id and a BackendMessage and returns
 * a typed result instead of raw response data.
 */
package com.eltenix.analytics.internal.backend.repository

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.modues.messaging.objects.PushCategories
import org.json.JSONException

internal interface BackendApi {
    fun verifyPayment(appId: String, message: BackendMessage): DTDVerifyResponse
    fun sendReport(appId: String, message: BackendMessage, reportUuid: String): ReportResult
    /**
     * Only this call declares JSONException, raised when the returned messaging config cannot be
     * parsed.
     */
    @Throws(JSONException::class)
    fun fetchMessagingConfig(appId: String, message: BackendMessage): PushCategories
    fun fetchAnalyticsConfig(appId: String, message: BackendMessage): BackendConfig
    fun identify(appId: String, message: BackendMessage): IdentificationResult
    fun fetchExperiments(appId: String, message: BackendMessage): BackendData
    fun fetchOffer(appId: String, message: BackendMessage): RemoteOfferResult
}
