/*
 * Wraps each fetched config in a RemoteConfigApplier and posts it to the incoming queue instead of
 * applying it on the caller's thread.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.backend.repository.RemoteConfig
import com.eltenix.analytics.internal.queue.QueueManager

internal class RemoteConfigReceiver(private val module: AbTestModule) : (RemoteConfig) -> Unit {
    override fun invoke(config: RemoteConfig) {
        QueueManager.runIncoming(RemoteConfigApplier(module, config))
    }
}
