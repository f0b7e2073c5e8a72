package com.eltenix.analytics.internal.services.abtests

/**
 * The A/B timers: configTask waits for the remote config, activationTask for the experiment offer
 * and its activation.
 */
internal interface ITaskService {
    val configTask: HoldUpTask
    val activationTask: HoldUpTask
}
