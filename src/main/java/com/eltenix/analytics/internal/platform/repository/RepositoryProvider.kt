/*
 * Creates the Android-backed repositories from one Context and hands each out on demand. Every
 * property is lazy in PUBLICATION mode: the first access builds the object, and if several threads
 * race on that first access, each may run the initializer, but only one result is kept and
 * returned to all of them.
 */
package com.eltenix.analytics.internal.platform.repository

import android.content.Context
import com.eltenix.analytics.internal.platform.repository.android.AndroidApplication
import com.eltenix.analytics.internal.platform.repository.android.AndroidConstants
import com.eltenix.analytics.internal.platform.repository.android.AndroidContextApi
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerClient
import com.eltenix.analytics.internal.platform.repository.utils.ElteNixUdid

internal class RepositoryProvider(private val context: Context) {
    val applicationRepository by lazy(LazyThreadSafetyMode.PUBLICATION) {
        AndroidApplicationHolder(AndroidApplication(context))
    }
    val deviceRepository by lazy(LazyThreadSafetyMode.PUBLICATION) {
        DeviceRepository(
            androidConstants = AndroidConstants(),
            androidContextAPI = AndroidContextApi(context),
            elteNixUdid = ElteNixUdid()
        )
    }

    val contextHolder by lazy(LazyThreadSafetyMode.PUBLICATION) {
        ContextHolder(context)
    }

    /**
     * Callers share this one instance, and with it its single stored listener.
     */
    val referrerSource by lazy(LazyThreadSafetyMode.PUBLICATION) {
        InstallReferrerSource(ReferrerClient(context))
    }

    /**
     * Under PUBLICATION mode, a race can construct HuaweiHolder, and so a Huawei instance, more
     * than once before one is kept.
     */
    val huaweiHolder by lazy(LazyThreadSafetyMode.PUBLICATION) {
        HuaweiHolder(context)
    }
}
