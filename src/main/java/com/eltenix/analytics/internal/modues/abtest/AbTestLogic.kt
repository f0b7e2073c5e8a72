package com.eltenix.analytics.internal.modues.abtest

/**
 * The A/B-test work behind AbTestController; AbTestModule implements it.
 */
internal interface AbTestLogic {
    fun activateExperiment()
    fun resetConfiguration()
    fun getConfig(): Map<String, Any>
    fun startActivity()
    fun stopActivity()
}
