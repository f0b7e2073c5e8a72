package com.eltenix.analytics.internal.platform.repository.playservice

import android.content.Context
import android.os.RemoteException
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

/**
 * Wraps the Play Install Referrer library. Its classes are touched only inside the methods, never
 * while this object is built, so a missing library shows up as NoClassDefFoundError from a call,
 * where the caller handles it.
 */
class ReferrerClient(private val context: Context) {
    /**
     * The last library client (an InstallReferrerClient), kept as Any for the reason above.
     */
    private var client: Any? = null

    /**
     * Connects, reads the referrer details once, then closes the connection.
     */
    fun requestInstallReferrer(callback: InstallReferrerCallback) {
        // A new library client is made on every call; the previous one is replaced in the field,
        // not ended.
        val referrerClient = InstallReferrerClient.newBuilder(context).build()
        client = referrerClient
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        try {
                            // Can throw RemoteException if the service dies during the call.
                            val details = referrerClient.installReferrer
                            callback.onSuccess(
                                details.installReferrer.orEmpty(),
                                details.googlePlayInstantParam,
                                details.referrerClickTimestampSeconds,
                                details.installBeginTimestampSeconds
                            )
                        } catch (e: RemoteException) {
                            callback.onError()
                        } finally {
                            // The connection is closed after every read, whether it worked or not;
                            // the other response codes leave it as it is.
                            referrerClient.endConnection()
                        }
                    }
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> callback.onFeatureNotSupported()
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> callback.onServiceUnavailable()
                    else -> callback.onError()
                }
            }

            override fun onInstallReferrerServiceDisconnected() {
                // A lost connection after setup; what happens next is up to the callback.
                callback.onServiceDisconnected()
            }
        })
    }

    /**
     * Connects again (and reads the referrer again) unless a connection is open.
     */
    fun checkConnection(callback: InstallReferrerCallback) {
        // The class is first referenced here, so a missing library fails at this cast; a null
        // field stays null.
        val current = client as InstallReferrerClient?
        if (current == null || !current.isReady) {
            // After a successful read the connection has been ended, so this connects and reads
            // the referrer again.
            requestInstallReferrer(callback)
        }
    }
}
