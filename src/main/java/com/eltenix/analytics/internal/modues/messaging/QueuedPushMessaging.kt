/*
 * Front for push messaging that runs every call on the incoming queue and forwards it to a
 * delegate once one is set. When a queued call runs while the delegate is still null, it is logged
 * as an error and not forwarded.
 */
package com.eltenix.analytics.internal.modues.messaging

import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager

internal class QueuedPushMessaging : PushMessaging {

    /**
     * Checked when the queued block runs, not when the call is made, so a delegate set before the
     * queue reaches a call still receives it.
     */
    var delegate: PushMessaging? = null

    override fun sendPushToken(token: String, enabled: Boolean) {
        QueueManager.runIncoming {
            if (delegate == null) {
                logNotInitialized("pushToken")
            } else {
                delegate?.sendPushToken(token, enabled)
            }
        }
    }

    override fun sendPushReceive(timestamp: Long, notificationId: Int) {
        QueueManager.runIncoming {
            if (delegate == null) {
                logNotInitialized("pushReceive")
            } else {
                delegate?.sendPushReceive(timestamp, notificationId)
            }
        }
    }

    override fun sendPushOpened(timestamp: Long, notificationId: Int, buttonId: String?) {
        QueueManager.runIncoming {
            if (delegate == null) {
                logNotInitialized("pushOpened")
            } else {
                delegate?.sendPushOpened(timestamp, notificationId, buttonId)
            }
        }
    }

    private fun logNotInitialized(method: String) { Logger.error("In the $method method an error has occurred: The SDK is not initialized yet!") }
}
