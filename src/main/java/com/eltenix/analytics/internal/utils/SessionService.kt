package com.eltenix.analytics.internal.utils

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.modues.analytics.StopActivityTask
import com.eltenix.analytics.internal.queue.QueueManager

/**
 * Runs while a session is active. When the user removes the app's task (swipes it away), the
 * session is stopped on the incoming queue, as if the app had gone to the background.
 */
internal class SessionService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * START_NOT_STICKY: if the system kills the process, the service is not recreated until
     * something starts it again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    override fun onTaskRemoved(rootIntent: Intent?) {
        // This callback runs on the main thread, so the stop is handed to the incoming queue
        // rather than run here.
        QueueManager.runIncoming(StopActivityTask(Core.analyticsProxy))
        stopSelf()
    }
}
