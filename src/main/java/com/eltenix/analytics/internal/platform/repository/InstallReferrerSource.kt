/*
 * Requests install referrer data through a ReferrerClient and turns both thrown exceptions and
 * client callbacks into InstallReferrerResult values. requestInstallReferrer stores the caller's
 * listener before calling the client, because the single shared clientCallback forwards every
 * outcome to whichever listener is stored at that moment. A later request replaces it, so
 * callbacks still pending from an earlier request reach the newer listener.
 */
package com.eltenix.analytics.internal.platform.repository

import android.os.DeadObjectException
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerCallback
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerErrorListener
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerResult
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerResultListener
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerClient

class InstallReferrerSource(
    private val referrerClient: ReferrerClient
) : ReferrerSource {
    private var installReferrerListener: InstallReferrerResultListener? = null

    /**
     * NoClassDefFoundError is an Error, not an Exception, so it needs its own catch.
     * DeadObjectException must stay ahead of the generic Exception catch, or it would be reported
     * as UnknownError. Any other Error propagates to the caller.
     */
    override fun requestInstallReferrer(installReferrerListener: InstallReferrerResultListener) {
        try {
            this.installReferrerListener = installReferrerListener
            referrerClient.requestInstallReferrer(clientCallback)
        } catch (e: SecurityException) {
            installReferrerListener.onResult(InstallReferrerResult.PermissionDenied)
        } catch (e: NoClassDefFoundError) {
            installReferrerListener.onResult(InstallReferrerResult.LibraryMissing)
        } catch (e: DeadObjectException) {
            installReferrerListener.onResult(InstallReferrerResult.ServiceDied)
        } catch (e: Exception) {
            installReferrerListener.onResult(InstallReferrerResult.UnknownError)
        }
    }

    /**
     * The given listener is not stored, so callbacks from checkConnection go to the listener saved
     * by the last requestInstallReferrer, or are dropped if none was saved. Only thrown errors
     * reach the listener passed here.
     */
    override fun checkInstallReferrerConnection(installReferrerListener: InstallReferrerErrorListener) {
        try {
            referrerClient.checkConnection(clientCallback)
        } catch (e: NoClassDefFoundError) {
            installReferrerListener.onLibraryMissing()
        } catch (e: DeadObjectException) {
            installReferrerListener.onConnectionFailed()
        } catch (e: Exception) {
            installReferrerListener.onConnectionFailed()
        }
    }

    private val clientCallback = object : InstallReferrerCallback {
        override fun onSuccess(
            installReferrer: String,
            isInstant: Boolean,
            referrerClickTime: Long,
            installBeginTime: Long
        ) {
            installReferrerListener?.onResult(
                InstallReferrerResult.Success(
                    installReferrer,
                    isInstant,
                    referrerClickTime,
                    installBeginTime
                )
            )
        }

        override fun onFeatureNotSupported() {
            installReferrerListener?.onResult(InstallReferrerResult.FeatureNotSupported)
        }

        override fun onServiceUnavailable() {
            installReferrerListener?.onResult(InstallReferrerResult.ServiceUnavailable)
        }

        // A disconnect is reported through onDisconnected rather than as an InstallReferrerResult.
        override fun onServiceDisconnected() {
            installReferrerListener?.onDisconnected()
        }

        override fun onError() {
            installReferrerListener?.onResult(InstallReferrerResult.UnknownError)
        }
    }
}
