package com.eltenix.analytics.internal.platform.repository.playservice

/**
 * Told when a connection check cannot even start.
 */
interface InstallReferrerErrorListener {
    /**
     * Called when the referrer library is absent from the app.
     */
    fun onLibraryMissing()
    fun onConnectionFailed()
}
