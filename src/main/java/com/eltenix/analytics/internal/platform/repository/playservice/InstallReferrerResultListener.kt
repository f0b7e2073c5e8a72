package com.eltenix.analytics.internal.platform.repository.playservice

/**
 * onResult carries an outcome; onDisconnected is a separate signal.
 */
interface InstallReferrerResultListener {
    fun onResult(result: InstallReferrerResult)

    /**
     * The service connection was lost; this is not a result.
     */
    fun onDisconnected()
}
