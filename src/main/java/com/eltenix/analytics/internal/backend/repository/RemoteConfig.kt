/*
 * Backend configuration payload: timestamp defaulting to zero, optional settings, and an
 * experiment list.
 */
package com.eltenix.analytics.internal.backend.repository

import com.eltenix.analytics.internal.domain.events.abTests.Experiment

internal class RemoteConfig : BackendData() {
    var timestamp: Long = 0
    var settings: UserProperties? = null
    var abTests: List<Experiment> = emptyList()
}
