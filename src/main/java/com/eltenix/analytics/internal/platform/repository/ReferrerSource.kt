/*
 * Two calls: one asks for the install referrer, one checks that the service connection still
 * stands.
 */
package com.eltenix.analytics.internal.platform.repository

import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerErrorListener
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerResultListener

/**
 * Where the install referrer comes from.
 */
interface ReferrerSource {
    fun requestInstallReferrer(installReferrerListener: InstallReferrerResultListener)
    fun checkInstallReferrerConnection(installReferrerListener: InstallReferrerErrorListener)
}
