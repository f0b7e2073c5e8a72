/*
 * Sends each backend request as a POST to a base URL plus a fixed path, with the app id as a query
 * parameter and a body built by the content factory from the message data and identifiers. Every
 * method calls post, setQueryParam, setContent, build and send in that order, then maps the
 * Response subtype to its own result type. Payment and messaging bodies are parsed inline,
 * sendReport ignores the body, and the JSON parser handles the rest. Only verifyPayment catches
 * exceptions, so errors from the builder, network or parser in the other methods reach the caller.
 */
package com.eltenix.analytics.internal.backend.repository

import com.eltenix.analytics.external.anticheat.DTDReceiptStatus
import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.backend.ConfigErr
import com.eltenix.analytics.internal.backend.ConfigNoConnection
import com.eltenix.analytics.internal.backend.repository.json.IRequestContentFactory
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.modues.messaging.objects.Buttons
import com.eltenix.analytics.internal.modues.messaging.objects.MessagingCategory
import com.eltenix.analytics.internal.modues.messaging.objects.PushCategories
import com.eltenix.analytics.internal.network.INetwork
import com.eltenix.analytics.internal.network.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps no state beyond its three collaborators, so every call builds a fresh request.
 */
internal class BackendApiImpl(
    private val network: INetwork,
    private val contentFactory: IRequestContentFactory,
    private val jsonParser: JsonParser
) : BackendApi {
    /**
     * Reads the system property on every call, so a change applies to the next request. orEmpty
     * turns an unset property into an empty string, and both unset and empty fall back to the
     * default host.
     */
    private fun getBaseUrl(): String {
        var url = System.getProperty("eltenix.backend.url").orEmpty()
        val defaultUrl = "https://statgw.example"
        if (url.isEmpty())
            url = defaultUrl

        return url
    }

    /**
     * Always returns a DTDVerifyResponse. A successful response gives a parsed status, an HTTP
     * error response gives ReceiptServerError, and any other response or any exception gives
     * ReceiptInternalError.
     */
    override fun verifyPayment(appId: String, message: BackendMessage): DTDVerifyResponse {
        val pathUrl = "/v2/verify/payment"
        val url = getBaseUrl() + pathUrl

        return try {
            val requestBuilder = network.post(url)
            requestBuilder.setQueryParam("appId", appId)
            requestBuilder.setContent(contentFactory.createRequestContent(message.data, message.id))
            val request = requestBuilder.build()
            val response = request.send()
            if (response is Response.ResponseResult) {
                val jsonObject = JSONObject(response.result)
                // getLong throws if status is missing or cannot be read as a number, and the catch
                // below turns that into ReceiptInternalError.
                val status = jsonObject.getLong("status")
                // Codes 0, 1 and 2 map to valid, not valid and server error. Any other code, for
                // example 7, is also treated as a server error.
                val responseStatus =
                    when (status) {
                        0.toLong() -> DTDReceiptStatus.ReceiptValid
                        1.toLong() -> DTDReceiptStatus.ReceiptNotValid
                        2.toLong() -> DTDReceiptStatus.ReceiptServerError
                        else -> DTDReceiptStatus.ReceiptServerError
                    }
                // A missing key or a JSON null yields an empty string, so a successful
                // verification never carries a null result, unlike the failure branches, which
                // pass null.
                val verificationResult =
                    if (jsonObject.isNull("verificationResult")) ""
                    else jsonObject.getString("verificationResult")

                val result = DTDVerifyResponse(responseStatus, verificationResult)
                Logger.info("[Backend Module] Receipt verification result: \n\t$result")
                return result
            } else if (response is Response.ResponseError) {
                Logger.error("[Backend Module] Failed to send receipt, status code: ${response.responseCode}")
                return DTDVerifyResponse(DTDReceiptStatus.ReceiptServerError, null)
            } else {
                Logger.error("[Backend Module] Failed to send receipt")
                return DTDVerifyResponse(DTDReceiptStatus.ReceiptInternalError, null)
            }
        } catch (e: java.lang.Exception) {
            Logger.error("[Backend Module] Can't build request for verification of receipt. Error:", e)
            return DTDVerifyResponse(DTDReceiptStatus.ReceiptInternalError, null)
        }
    }

    /**
     * Reduces a report submission to success or failure. Any ResponseResult counts as success
     * without its body being read. Every other subtype counts as failure, and only HTTP errors and
     * data read errors are logged.
     */
    override fun sendReport(appId: String, message: BackendMessage, reportUuid: String): ReportResult {
        val pathUrl = "/v2/analytics/report"
        val url = getBaseUrl() + pathUrl

        val requestBuilder = network.post(url)
        requestBuilder.setQueryParam("appId", appId)
        requestBuilder.setContent(contentFactory.createRequestContent(message.data, message.id))
        // The same UUID appears in the error logs below, so a failed submission can be matched to
        // the report that was sent.
        requestBuilder.setRequestIdentifier(reportUuid)
        return when (val response = requestBuilder.build().send()) {
            is Response.ResponseResult -> {
                ReportResult.ReportSuccess
            }

            is Response.ResponseError -> {
                Logger.error(response.failedPackage)
                Logger.error("Failed to send Report [$reportUuid] with status code: ${response.responseCode} ${response.responseMessage}")
                ReportResult.ReportFailure
            }

            is Response.ResponseDataReadError -> {
                Logger.error("Report [$reportUuid] submission failed: ${response.message}")
                ReportResult.ReportFailure
            }

            else -> ReportResult.ReportFailure
        }
    }

    /**
     * Each category needs an id and a buttons array, and each button needs an id, activationMode
     * and text; otherwise a JSONException is thrown. Any response other than ResponseResult yields
     * an empty PushCategories, the same as a config with no categories.
     */
    @Throws(JSONException::class)
    override fun fetchMessagingConfig(appId: String, message: BackendMessage): PushCategories {
        val pathUrl = "/v2/messaging/config"
        val url = getBaseUrl() + pathUrl

        val requestBuilder = network.post(url)
        requestBuilder.setQueryParam("appId", appId)
        requestBuilder.setContent(contentFactory.createRequestContent(message.data, message.id))
        val response = requestBuilder.build().send()
        return when (response) {
            is Response.ResponseResult -> {
                val result = PushCategories()
                val pushCategoriesObj = JSONObject(response.result).getJSONObject("pushCategories")
                pushCategoriesObj.getLong("version")
                val categoriesJson: JSONArray = pushCategoriesObj.getJSONArray("categories")
                // Categories and buttons keep the order of their JSON arrays.
                for (i in 0 until categoriesJson.length()) {
                    val categoryJson: JSONObject = categoriesJson.getJSONObject(i)
                    val id = categoryJson.getString("id")
                    val buttonsJson: JSONArray = categoryJson.getJSONArray("buttons")
                    val buttons = mutableListOf<Buttons>()
                    for (j in 0 until buttonsJson.length()) {
                        // An element that is not a JSON object throws ClassCastException here, not
                        // the declared JSONException.
                        val buttonJson = buttonsJson.get(j) as JSONObject
                        val buttonId = buttonJson.getString("id")
                        val buttonActivationMode = buttonJson.getString("activationMode")
                        val buttonText = buttonJson.getString("text")
                        buttons.add(Buttons(buttonId, buttonActivationMode, buttonText))
                    }
                    result.categories.add(MessagingCategory(id, buttons))
                }
                return result
            }

            else -> {
                PushCategories()
            }
        }
    }

    /**
     * Read errors, a null connection and HTTP errors all map to ConfigNoConnection, and only HTTP
     * errors are logged.
     */
    override fun fetchAnalyticsConfig(appId: String, message: BackendMessage): BackendConfig {
        val pathUrl = "/v2/analytics/config"
        val url = getBaseUrl() + pathUrl

        val requestBuilder = network.post(url)
        requestBuilder.setQueryParam("appId", appId)
        requestBuilder.setContent(contentFactory.createRequestContent(message.data, message.id))
        return when (val response = requestBuilder.build().send()) {
            is Response.ResponseResult -> {
                jsonParser.parseBackendConfig(response.result)
            }

            is Response.ResponseDataReadError -> {
                ConfigNoConnection
            }

            is Response.ResponseConnectionNull -> {
                ConfigNoConnection
            }

            is Response.ResponseError -> {
                Logger.error("${response.responseCode} ${response.responseMessage}")
                ConfigNoConnection
            }

            else -> {
                ConfigErr
            }
        }
    }

    /**
     * Each failure subtype gets its own result, and an HTTP error keeps its code and message in
     * IdentificationError. ResponseConnectionNull has no branch here, so it ends up as
     * IdentificationUnknown.
     */
    override fun identify(appId: String, message: BackendMessage): IdentificationResult {
        val pathUrl = "/v2/analytics/identification"
        val url = getBaseUrl() + pathUrl
        val requestBuilder = network.post(url)
        requestBuilder.setQueryParam("appId", appId)
        requestBuilder.setContent(contentFactory.createRequestContent(message.data, message.id))
        val response = requestBuilder.build().send()
        return when (response) {
            is Response.ResponseResult -> {
                jsonParser.parseIdentification(response.result)
            }

            is Response.DoNotRetryIdentification -> {
                IdentificationNoRetry
            }

            is Response.ResponseDataReadError -> {
                IdentificationReadError
            }

            is Response.ResponseError -> {
                IdentificationError(response.responseCode, response.responseMessage)
            }

            else -> {
                IdentificationUnknown
            }
        }
    }

    /**
     * DoNotRetryIdentification, read errors, HTTP errors and a null connection all yield
     * NoExperiments. Only an unlisted subtype produces UnknownExperiments.
     */
    override fun fetchExperiments(appId: String, message: BackendMessage): BackendData {
        val pathUrl = "/v2/remoteconfig/experiments"
        val url = getBaseUrl() + pathUrl

        val requestBuilder = network.post(url)
        requestBuilder.setQueryParam("appId", appId)
        requestBuilder.setContent(contentFactory.createRequestContent(message.data, message.id))
        return when (val response = requestBuilder.build().send()) {
            is Response.ResponseResult -> {
                jsonParser.parseExperiments(response.result)
            }

            is Response.DoNotRetryIdentification -> {
                NoExperiments
            }

            is Response.ResponseDataReadError -> {
                NoExperiments
            }

            is Response.ResponseError -> {
                Logger.error("${response.responseCode} ${response.responseMessage}")
                NoExperiments
            }

            is Response.ResponseConnectionNull -> {
                NoExperiments
            }

            else -> {
                UnknownExperiments
            }
        }
    }

    /**
     * Read errors, a null connection and HTTP errors give NoOffer. DoNotRetryIdentification has no
     * branch, so it falls through to UnknownOffer.
     */
    override fun fetchOffer(appId: String, message: BackendMessage): RemoteOfferResult {
        val pathUrl = "/v2/remoteconfig/offer"
        val url = getBaseUrl() + pathUrl

        val requestBuilder = network.post(url)
        requestBuilder.setQueryParam("appId", appId)
        requestBuilder.setContent(contentFactory.createRequestContent(message.data, message.id))
        return when (val response = requestBuilder.build().send()) {
            is Response.ResponseResult -> {
                jsonParser.parseOffer(response.result)
            }

            is Response.ResponseDataReadError -> {
                NoOffer
            }

            is Response.ResponseConnectionNull -> {
                NoOffer
            }

            is Response.ResponseError -> {
                Logger.error("${response.responseCode} ${response.responseMessage}")
                NoOffer
            }

            else -> {
                UnknownOffer
            }
        }
    }
}
