package com.eltenix.analytics.internal.queue

import com.eltenix.analytics.internal.logger.Logger
import java.util.concurrent.Executors

/**
 * One ordered background thread for all SDK work. A task that fails is logged and the queue goes
 * on with the next one.
 */
internal object QueueManager {
    /**
     * One thread, so tasks run one at a time in the order they were submitted; as a daemon it
     * never keeps the process alive.
     */
    private val incoming = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "eltenix-incoming").apply { isDaemon = true }
    }

    fun runIncoming(task: () -> Unit) {
        incoming.execute {
            try {
                task()
            } catch (e: Exception) {
                Logger.error("Task failed on the incoming queue: ${e.message}", e)
            }
        }
    }
}
