package com.eltenix.analytics.internal.modues.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.eltenix.analytics.internal.lifecycle.ILifecycle
import com.eltenix.analytics.internal.lifecycle.ILifecycleRepository
import com.eltenix.analytics.internal.queue.QueueManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells foreground from background by counting started activities: the first start queues
 * StartActivityDeferred, the last stop queues StopActivityDeferred, and the listeners hear of
 * both. The callbacks run on the main thread.
 */
class ActivityCallbacks(private val owner: AnalyticsFacade) : Application.ActivityLifecycleCallbacks,
    ILifecycleRepository {
    /**
     * Copy-on-write, so a listener added during a forEach is not seen by that pass and causes no
     * exception.
     */
    private val listeners = CopyOnWriteArrayList<ILifecycle>()
    /**
     * Read and written only in these callbacks, which run on the main thread.
     */
    private var startedActivities = 0

    override fun addLifeCycleListener(listener: ILifecycle) {
        listeners.add(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        if (startedActivities == 1) {
            // Only queued. The listeners below are called directly and may run before
            // StartActivityDeferred does.
            QueueManager.runIncoming(StartActivityDeferred(owner))
            listeners.forEach { it.onEnterForeground() }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // A stop without a counted start (an activity started before registration) is ignored.
        if (startedActivities == 0) return
        startedActivities--
        if (startedActivities == 0) {
            // Also only queued. The listeners hear of the background before StopActivityDeferred
            // runs.
            QueueManager.runIncoming(StopActivityDeferred(owner))
            listeners.forEach { it.onEnterBackground() }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
