package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.repository.InvolvedExperiment
import com.eltenix.analytics.internal.backend.repository.RemoteConfig
import com.eltenix.analytics.internal.domain.events.abTests.SuitableExperiments

/**
 * The backend side of the A/B tests: loads the remote config and asks for an experiment offer,
 * handing each outcome to the callback set for it.
 */
internal interface IAbTestConfigService {
    fun receiveABConfig()
    fun receiveAbBackendOffers()
    /**
     * Every setter accepts null as well as a function.
     */
    fun setOnRemoteConfigReceived(callback: ((RemoteConfig) -> Unit)?)
    fun setOnRemoteConfigFailed(callback: ((Exception) -> Unit)?)
    /**
     * The offer callback gets the involved experiments together with the suitable ones.
     */
    fun setOnOfferReceived(callback: ((List<InvolvedExperiment>, SuitableExperiments) -> Unit)?)
    fun setOnOfferFailed(callback: (() -> Unit)?)
}
