package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.lifecycle.ILifecycleRepository

/**
 * Entry of the A/B-test calls; it hands them to the AbTestLogic given at initialize.
 */
internal interface AbTestController {
    fun initialize(abTestLogic: AbTestLogic, lifecycleRepository: ILifecycleRepository)
    fun getConfig(): Map<String, Any>
    fun applyConfig()
    fun startActivity()
    fun stopActivity()
    fun resetConfig()
}
