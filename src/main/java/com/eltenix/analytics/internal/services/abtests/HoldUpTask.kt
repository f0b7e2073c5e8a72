package com.eltenix.analytics.internal.services.abtests

import com.eltenix.analytics.internal.queue.QueueManager
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * A one-shot timer of holdUpTime seconds. When it fires, its task is posted to the incoming
 * queue. It is launched, stopped and checked on that queue, so a task posted just before a
 * stopTask or a new launch no longer runs.
 */
internal class HoldUpTask(
    private val scheduler: ScheduledExecutorService,
    val holdUpTime: Double
) {
    private var future: ScheduledFuture<*>? = null

    /** True from launchTask until the task runs or stopTask is called. */
    val isTimeoutValid: Boolean
        get() = future != null

    fun launchTask(task: () -> Unit) {
        stopTask()
        var launched: ScheduledFuture<*>? = null
        launched = scheduler.schedule({
            QueueManager.runIncoming {
                if (future === launched) {
                    future = null
                    task()
                }
            }
        }, (holdUpTime * 1000).toLong(), TimeUnit.MILLISECONDS)
        future = launched
    }

    fun stopTask() {
        future?.cancel(false)
        future = null
    }
}
