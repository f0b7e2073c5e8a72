package com.eltenix.analytics

import android.app.Application
import android.os.Looper
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.modues.analytics.AnalyticsEngine
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.stub.BackendStub
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Starts the backend stand-in and points the SDK at it. Subclasses call [start] to run
 * Core.initialize as the app would, then queue the jobs with [run].
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    lateinit var backend: BackendStub
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = BackendStub()
        backend.start()
        // This is set before start() calls Core.initialize.
        System.setProperty("eltenix.backend.url", backend.url)
    }

    @After
    fun stopBackend() {
        // This run is the class's own member, so stopping the timers is queued and drained before
        // the backend stops. The as? cast skips the step when the service is not an
        // AnalyticsEngine.
        run { (Core.analyticsProxy.service as? AnalyticsEngine)?.timerService?.stopTimers() }
        backend.stop()
    }

    fun start(config: JSONObject = JSONObject(), listener: DTDRemoteConfigListener? = null) {
        backend.config = config
        Core.initialize(app, "app-key", listener)
        drain()
    }

    /** Waits until the incoming queue, and what its tasks queue in turn, has run. */
    fun drain() {
        // Each pass waits for one marker task, and repeating lets tasks queued by earlier tasks
        // run too. The await result is ignored, so a pass that times out after 30 s is not
        // reported.
        repeat(5) {
            val latch = CountDownLatch(1)
            QueueManager.runIncoming { latch.countDown() }
            latch.await(30, TimeUnit.SECONDS)
        }
        // Robolectric's main looper runs posted work only when it is idled, so this runs what the
        // queued tasks posted there.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits, at most [seconds], until the condition holds. */
    fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            // The condition is checked every 100 ms, and the test fails once the deadline has
            // passed.
            if (System.currentTimeMillis() > until) fail("condition not met in $seconds s")
            Thread.sleep(100)
        }
    }

    fun run(task: () -> Unit) {
        QueueManager.runIncoming(task)
        drain()
    }

    fun flush() = run { Core.analyticsProxy.flushEvents() }

    fun codes(): List<String> = backend.events().map { it.getString("code") }
}
