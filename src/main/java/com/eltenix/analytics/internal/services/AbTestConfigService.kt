/*
 * Both A/B-test requests run synchronously on the calling thread and report only through the four
 * nullable callbacks, so these must be set before a request; a result that arrives while its
 * callback is null is dropped. A missing remote config is reported at once as an Exception. A
 * missing offer is reported from the scheduler's daemon thread after OFFER_RETRY_DELAY_MS, so
 * onOfferFailed runs off the calling thread and after receiveAbBackendOffers has returned.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.repository.BackendMessage
import com.eltenix.analytics.internal.backend.repository.InvolvedExperiment
import com.eltenix.analytics.internal.backend.repository.InvolvedExperimentsBackendData
import com.eltenix.analytics.internal.backend.repository.RemoteConfig
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.events.abTests.SuitableExperiments
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Runs the requests on the calling thread (the incoming queue) and hands the outcome to the
 * callbacks Core has set. A missing offer is reported after a short pause, so the retry it
 * leads to does not loop back to back while offline.
 */
internal class AbTestConfigService(private val factory: ServicesFactory) : IAbTestConfigService {
    private var onRemoteConfigReceived: ((RemoteConfig) -> Unit)? = null
    private var onRemoteConfigFailed: ((Exception) -> Unit)? = null
    private var onOfferReceived: ((List<InvolvedExperiment>, SuitableExperiments) -> Unit)? = null
    private var onOfferFailed: (() -> Unit)? = null
    /**
     * One thread, so delayed failure reports run one at a time in the order they were scheduled;
     * as a daemon it does not keep the process alive.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "eltenix-abtest-offer-retry").apply { isDaemon = true }
    }

    override fun receiveABConfig() {
        val message = BackendMessage(JSONObject().toString(), factory.projectService.getIdentifiers())
        // Any result other than RemoteConfig counts as a failure; the exception message names the
        // class of that result.
        when (val result = factory.backendApi.fetchExperiments(factory.appKey, message)) {
            is RemoteConfig -> onRemoteConfigReceived?.invoke(result)
            else -> onRemoteConfigFailed?.invoke(
                Exception("[A/B-Test Module] Remote config is not received: ${result.javaClass.simpleName}")
            )
        }
    }

    override fun receiveAbBackendOffers() {
        // A copy, so the body sent and the SuitableExperiments handed to onOfferReceived hold the
        // same list even if the service's list changes meanwhile.
        val suitable = SuitableExperiments(factory.suitableExperimentsService.suitableExperiments.toMutableList())
        // The body has the form {"suitableExperiments":[...]}, one array element per suitable
        // experiment.
        val body = JSONObject().put(SUITABLE_EXPERIMENTS_KEY, JSONArray(suitable.suitableExperiments)).toString()
        val message = BackendMessage(body, factory.projectService.getIdentifiers())
        when (val result = factory.backendApi.fetchOffer(factory.appKey, message)) {
            is InvolvedExperimentsBackendData -> onOfferReceived?.invoke(result.experiments, suitable)
            else -> scheduler.schedule({ onOfferFailed?.invoke() }, OFFER_RETRY_DELAY_MS, TimeUnit.MILLISECONDS)
        }
    }

    override fun setOnRemoteConfigReceived(callback: ((RemoteConfig) -> Unit)?) {
        onRemoteConfigReceived = callback
    }

    override fun setOnRemoteConfigFailed(callback: ((Exception) -> Unit)?) {
        onRemoteConfigFailed = callback
    }

    override fun setOnOfferReceived(callback: ((List<InvolvedExperiment>, SuitableExperiments) -> Unit)?) {
        onOfferReceived = callback
    }

    override fun setOnOfferFailed(callback: (() -> Unit)?) {
        onOfferFailed = callback
    }

    private companion object {
        const val SUITABLE_EXPERIMENTS_KEY = "suitableExperiments"
        /** The pause before a missing offer is reported. */
        const val OFFER_RETRY_DELAY_MS = 1000L
    }
}
