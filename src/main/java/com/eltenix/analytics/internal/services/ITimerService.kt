package com.eltenix.analytics.internal.services

internal interface ITimerService {
    /** The tasks each timer posts; set once the engine exists. */
    fun setTasks(request: () -> Unit, alive: () -> Unit, currencyAccrual: () -> Unit, backgroundTime: () -> Unit)
    fun startTimers()
    fun stopTimers()
    fun resetTimers()
    fun resetRequestTimer()
    fun resetAliveTimer()
}
