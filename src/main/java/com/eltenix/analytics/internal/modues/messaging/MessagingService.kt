package com.eltenix.analytics.internal.modues.messaging

import com.eltenix.analytics.internal.backend.repository.BackendMessage
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.modues.analytics.AnalyticsConstants
import com.eltenix.analytics.internal.modues.messaging.objects.MessagingRequestObject
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.EventValue
import com.eltenix.analytics.internal.storage.sqlite.SqlContract
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Fetches the push notification categories (their buttons) from the backend and keeps them in the
 * messagingCategory table, one row per category.
 */
internal class MessagingService(private val factory: ServicesFactory) {

    /**
     * Runs on the calling (queue) thread. A reply with a missing field is logged and the stored
     * rows stay. A failed request also comes back as no categories (fetchMessagingConfig gives an
     * empty PushCategories then), so an empty reply leaves the stored rows as well.
     */
    fun receiveCategories() {
        val projectService = factory.projectService
        val appData = projectService.getApplicationData()
        val request = MessagingRequestObject(
            AnalyticsConstants.SDK_VERSION,
            appData.sdkVersionInteger,
            appData.version,
            projectService.getDeviceConstants().lang
        )
        val json = JSONObject().apply {
            put("sdkVersion", request.sdkVersion)
            put("sdkCodeVersion", request.sdkCodeVersion)
            put("appVersion", request.appVersion)
            put("categoriesVersion", request.categoriesVersion)
            put("language", request.language)
        }.toString()
        // Only JSONException is caught. Any other exception from the request leaves this method.
        val categories = try {
            factory.backendApi.fetchMessagingConfig(factory.appKey, BackendMessage(json, projectService.getIdentifiers()))
                .categories
        } catch (e: JSONException) {
            Logger.error("[Messaging] Can't read the messaging categories", e)
            return
        }
        if (categories.isEmpty()) return

        // Rows are replaced only after a non-empty reply. All old rows go first, so a category the
        // backend dropped is removed. Each category then gets one new row.
        factory.storage.delete(SqlContract.MESSAGING_CATEGORY)
        categories.forEach { category ->
            val buttons = JSONArray()
            category.buttons.forEach {
                // Buttons are kept as one JSON array string per row, for example
                // [{"id":…,"activationMode":…,"text":…}], in the reply's order.
                buttons.put(JSONObject().put("id", it.id).put("activationMode", it.activationMode).put("text", it.text))
            }
            factory.storage.insert(
                SqlContract.MESSAGING_CATEGORY, listOf(
                    EventParam("identifier", EventValue.StringValue(category.id)),
                    EventParam("buttons", EventValue.StringValue(buttons.toString()))
                )
            )
        }
    }
}
