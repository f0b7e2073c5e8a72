/*
 * Passes A/B test calls to an AbTestLogic and runs each one on QueueManager's incoming queue
 * instead of on the caller's thread. initialize stores the logic and registers a lifecycle
 * listener, so going to the background or foreground stops or starts activity just like
 * stopActivity and startActivity. Before initialize, every call is a no-op; applyConfig and
 * resetConfig also log an error.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.lifecycle.ILifecycle
import com.eltenix.analytics.internal.lifecycle.ILifecycleRepository
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager

/**
 * AbTest local controller.<br/>
 * Proxy for call AbTestLogic.<br/>
 * Support lifecycle methods.
 */
internal class AbTestLifecycleController : AbTestController {

    private val lifecycleListener = object : ILifecycle {
        override fun onEnterBackground() {
            QueueManager.runIncoming {
                abTestLogic?.stopActivity()
            }
        }

        override fun onEnterForeground() {
            QueueManager.runIncoming {
                abTestLogic?.startActivity()
            }
        }
    }

    private var abTestLogic: AbTestLogic? = null

    private fun logNotInitialized(method: String) {
        Logger.error("In the $method method error has occurred: The SDK is not initialized yet!", null)
    }

    /**
     * Each queued block checks abTestLogic when it runs, not when it is posted, so a call queued
     * before this method can still reach the logic.
     */
    override fun initialize(abTestLogic: AbTestLogic, lifecycleRepository: ILifecycleRepository) {
        this.abTestLogic = abTestLogic
        lifecycleRepository.addLifeCycleListener(lifecycleListener)
    }

    /**
     * Unlike the other methods, this runs on the caller's thread and returns an empty map until
     * initialize has stored the logic.
     */
    override fun getConfig(): Map<String, Any> = abTestLogic?.getConfig() ?: mapOf()

    override fun applyConfig() {
        QueueManager.runIncoming {
            if (abTestLogic == null) {
                logNotInitialized("applyConfig")
            } else {
                abTestLogic?.activateExperiment()
            }
        }
    }

    override fun startActivity() {
        QueueManager.runIncoming {
            abTestLogic?.startActivity()
        }
    }

    override fun stopActivity() {
        QueueManager.runIncoming {
            abTestLogic?.stopActivity()
        }
    }

    override fun resetConfig() {
        QueueManager.runIncoming {
            if (abTestLogic == null) {
                logNotInitialized("resetConfig")
            } else {
                abTestLogic?.resetConfiguration()
            }
        }
    }
}
