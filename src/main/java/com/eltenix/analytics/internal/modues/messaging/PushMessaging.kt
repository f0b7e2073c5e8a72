package com.eltenix.analytics.internal.modues.messaging

/**
 * Records push notification events: a new token, a received notification and an opened one.
 */
internal interface PushMessaging {
    fun sendPushToken(token: String, enabled: Boolean)
    fun sendPushReceive(timestamp: Long, notificationId: Int)
    /**
     * buttonId is nullable, so an opening can be reported without a button.
     */
    fun sendPushOpened(timestamp: Long, notificationId: Int, buttonId: String?)
}
