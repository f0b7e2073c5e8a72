package com.eltenix.analytics.internal.utils

import android.content.Context
import android.content.Intent
import com.eltenix.analytics.internal.logger.Logger

/**
 * Starts and stops the SessionService, which ends the session when the app's task is removed.
 */
internal class Services(private val context: Context) {

    /**
     * Starting a service that is already running only delivers another onStartCommand; it does not
     * create a second instance.
     */
    fun startSessionService() {
        try {
            context.startService(Intent(context, SessionService::class.java))
        } catch (e: IllegalStateException) {
            // An app in the background may not start services; the session then ends only through
            // the activity callbacks.
            Logger.warning("The session service could not be started", e)
        }
    }

    fun stopSessionService() {
        // Stopping a service that is not running has no effect.
        context.stopService(Intent(context, SessionService::class.java))
    }
}
