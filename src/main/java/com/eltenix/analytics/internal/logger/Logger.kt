package com.eltenix.analytics.internal.logger

import android.util.Log

/**
 * Writes the SDK's messages to the Android log under one tag, with the throwable when one is given.
 */
internal object Logger {
    /**
     * One tag for every level, so all SDK output can be filtered together.
     */
    private const val TAG = "EltenixAnalytics"

    fun debug(message: String, throwable: Throwable? = null) {
        Log.d(TAG, message, throwable)
    }

    fun info(message: String, throwable: Throwable? = null) {
        Log.i(TAG, message, throwable)
    }

    fun warning(message: String, throwable: Throwable? = null) {
        Log.w(TAG, message, throwable)
    }

    fun error(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }
}
