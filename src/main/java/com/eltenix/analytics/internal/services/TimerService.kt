/*
 * Runs four periodic callbacks on one scheduler thread, so no two runs overlap. setTasks must come
 * before startTimers, because a timer with no task is skipped when started. Each start reads its
 * interval from storedConfig again, so a restart picks up changed intervals. The running map holds
 * the scheduled futures and decides what resetTimers and the single-timer restarts act on.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.core.ServicesFactory
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Four repeating timers on one daemon thread, their intervals (seconds) from the stored config.
 * The tasks only post to the incoming queue, so they run here as they are.
 */
internal class TimerService(private val factory: ServicesFactory) : ITimerService {
    private enum class Timer { Request, Alive, CurrencyAccrual, BackgroundTime }

    /**
     * The daemon flag keeps this thread from holding the process open.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "eltenix-timers").apply { isDaemon = true }
    }
    private val tasks = mutableMapOf<Timer, () -> Unit>()
    private val running = mutableMapOf<Timer, ScheduledFuture<*>>()

    override fun setTasks(
        request: () -> Unit,
        alive: () -> Unit,
        currencyAccrual: () -> Unit,
        backgroundTime: () -> Unit
    ) {
        tasks[Timer.Request] = request
        tasks[Timer.Alive] = alive
        tasks[Timer.CurrencyAccrual] = currencyAccrual
        tasks[Timer.BackgroundTime] = backgroundTime
    }

    private fun start(timer: Timer) {
        val task = tasks[timer] ?: return
        val config = factory.storedConfig()
        val interval = when (timer) {
            Timer.Request -> config.sendingInterval
            Timer.Alive -> config.aliveInterval
            Timer.CurrencyAccrual -> config.currencyAccrualInterval
            Timer.BackgroundTime -> config.backgroundTimeInterval
        }
        // The first run comes one interval after start, then one every interval. For example, an
        // interval of 30 gives runs at 30 s, 60 s and so on. scheduleAtFixedRate throws
        // IllegalArgumentException for an interval of zero or less.
        running[timer] = executor.scheduleAtFixedRate({ task() }, interval, interval, TimeUnit.SECONDS)
    }

    private fun stop(timer: Timer) {
        // cancel(false) lets a run already in progress finish and only stops later runs.
        running.remove(timer)?.cancel(false)
    }

    private fun restart(timer: Timer) {
        // A stopped timer stays stopped. Only a running one gets its phase restarted from now.
        if (timer !in running) return
        stop(timer)
        start(timer)
    }

    override fun startTimers() {
        Timer.values().forEach {
            stop(it)
            start(it)
        }
    }

    override fun stopTimers() {
        Timer.values().forEach { stop(it) }
    }

    override fun resetTimers() {
        // If any timer runs, all four are started again with fresh intervals, including any that
        // were stopped.
        if (running.isNotEmpty()) startTimers()
    }

    override fun resetRequestTimer() = restart(Timer.Request)

    override fun resetAliveTimer() = restart(Timer.Alive)
}
