package com.eltenix.analytics.internal.platform.repository.playservice

/**
 * What ReferrerClient reports back from the Play Install Referrer service.
 */
interface InstallReferrerCallback {
    /**
     * Times are in seconds.
     */
    fun onSuccess(installReferrer: String, isInstant: Boolean, referrerClickTime: Long, installBeginTime: Long)
    fun onFeatureNotSupported()
    fun onServiceUnavailable()
    fun onServiceDisconnected()
    /**
     * Also used for a RemoteException while reading and for any unknown response code.
     */
    fun onError()
}
