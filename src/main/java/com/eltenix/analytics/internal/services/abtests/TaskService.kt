package com.eltenix.analytics.internal.services.abtests

import java.util.concurrent.Executors

internal class TaskService : ITaskService {
    /**
     * Both hold-up tasks share this single scheduler thread. It is a daemon, so a pending timer
     * does not keep the process alive.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "eltenix-abtest-timer").apply { isDaemon = true }
    }

    override val configTask = HoldUpTask(scheduler, CONFIG_HOLD_UP_TIME)
    override val activationTask = HoldUpTask(scheduler, ACTIVATION_HOLD_UP_TIME)

    private companion object {
        /** Seconds the config load is waited for before the A/B module stops. */
        const val CONFIG_HOLD_UP_TIME = 5.0
        /** Seconds from a suitable experiment to the offer and its activation. */
        const val ACTIVATION_HOLD_UP_TIME = 10.0
    }
}
