/*
 * Queues the received config's application on the incoming queue instead of applying it during
 * this call.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.queue.QueueManager

internal class ConfigReceiver(
    private val engine: AnalyticsEngine
) : (ConfigEntry) -> Unit {

    override fun invoke(config: ConfigEntry) {
        QueueManager.runIncoming(ApplyConfigTask(engine, config))
    }
}
