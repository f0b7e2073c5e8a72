/*
 * Drives an A/B-test round. It rebuilds the audience state, watches reported events through the
 * event controller's provider hook to find suitable experiments, and pauses report sending while
 * the backend offer is requested. It then writes the accepted experiment into the remote
 * configuration or cancels it. Two task-service timers bound the waits: the config task stops the
 * whole module on expiry, and the activation task undoes a pending offer. OfferDispatcher and
 * OfferRetryTask read this module's public fields and call resetExperimentState, and the listener
 * is told of receive and change results.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.internal.backend.repository.UserData
import com.eltenix.analytics.internal.core.IServicesFactory
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.events.abTests.AudienceState
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker
import com.eltenix.analytics.internal.domain.events.people.PropertiesEvent
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.IEventController
import com.eltenix.analytics.internal.services.IAbTestConfigService
import com.eltenix.analytics.internal.services.IPeopleService
import com.eltenix.analytics.internal.services.IProjectService
import com.eltenix.analytics.internal.services.IReportService
import com.eltenix.analytics.internal.services.IUserService
import com.eltenix.analytics.internal.services.abtests.IAbTestRemoteConfigService
import com.eltenix.analytics.internal.services.abtests.IInvolvedExperimentsService
import com.eltenix.analytics.internal.services.abtests.ISuitableExperimentsService
import com.eltenix.analytics.internal.services.abtests.ITaskService
import com.eltenix.analytics.internal.services.abtests.IUserConfigService
import kotlin.math.floor

internal class AbTestModule(
    servicesFactory: IServicesFactory,
    val eventController: IEventController
) : AbTestLogic {
    /**
     * Each service is read from the factory once, at construction.
     */
    val abTestConfigService: IAbTestConfigService = servicesFactory.abTestConfigService
    val remoteConfigService: IAbTestRemoteConfigService = servicesFactory.abTestRemoteConfigService
    val involvedExperiments: IInvolvedExperimentsService = servicesFactory.involvedExperimentsService
    val suitableExperiments: ISuitableExperimentsService = servicesFactory.suitableExperimentsService
    val userConfig: IUserConfigService = servicesFactory.userConfigService
    val taskService: ITaskService = servicesFactory.taskService
    val reportService: IReportService = servicesFactory.reportService
    val userService: IUserService = servicesFactory.userService
    val projectService: IProjectService = servicesFactory.projectService
    val peopleService: IPeopleService = servicesFactory.peopleService

    /**
     * Receives the receive and change results; while it is null, those notifications are silently
     * skipped.
     */
    var listener: DTDRemoteConfigListener? = null
    /**
     * Cleared by stopActivity and set again by startActivity; OfferDispatcher and OfferRetryTask
     * report a timeout failure only while it is true.
     */
    var active = true
    /**
     * Set only by the config timer launched in prepareConfig; once it is true, onEventReceived and
     * updateAudienceState do nothing.
     */
    var stopped = false

    /**
     * Needs a cached marker that is not yet started. The activation timer is stopped first so that
     * its expiry cannot reset the experiment being started.
     */
    override fun activateExperiment() {
        if (involvedExperiments.cacheExperimentMarker == null) {
            Logger.warning("[A/B-Test Module] Current user is not involved into the experiment")
            return
        }

        if (involvedExperiments.isActiveExperimentStarted) {
            Logger.warning("[A/B-Test Module] Involved experiment is already active")
            return
        }

        taskService.activationTask.stopTask()
        involvedExperiments.startActiveExperiment()
        involvedExperiments.activateExperimentMarker()
        eventController.experimentMarker = involvedExperiments.tryLoadExperimentMarker()
        // With the provider removed, new events no longer trigger a suitability search.
        eventController.eventProvider = null

        restoreReporting()
    }

    /**
     * An involved experiment takes priority over pending suitable ones, and only one of the two
     * groups is cancelled.
     */
    override fun resetConfiguration() {
        val marker = involvedExperiments.tryLoadExperimentMarker()
        // The local list shadows the service of the same name for the rest of the method.
        val suitableExperiments = suitableExperiments.suitableExperiments

        if (marker != null) {
            cancelExperiments(listOf(marker.idKey))
            Logger.warning("[A/B-Test Module] Involved experiment [${marker.idKey}] canceled!")
        }
        else if (suitableExperiments.isNotEmpty()) {
            cancelExperiments(suitableExperiments)
            Logger.warning("[A/B-Test Module] Offer request aborted, suitable experiments [$suitableExperiments] canceled!")
        }
        else Logger.warning("[A/B-Test Module] Unable to reset configuration, no suitable experiment found")
    }

    /**
     * Expired experiments are dropped and the audience state is refreshed without user data before
     * the config is requested. When the config task already reports a valid timeout, no second
     * timer is started, and a holdUpTime of zero or less starts none.
     */
    fun prepareConfig() {
        remoteConfigService.deleteExpiredExperiments()
        updateAudienceState(null)
        abTestConfigService.receiveABConfig()
        if (taskService.configTask.isTimeoutValid) return

        if (taskService.configTask.holdUpTime > 0) {
            // On expiry the module stops for good and the listener gets a receive Failure.
            taskService.configTask.launchTask {
                stopped = true
                listener?.onReceived(DTDRemoteConfigReceiveResult.Failure)
                Logger.debug("[A/B-Test Module] ABTestLogic is stopped, because a config timer is expired")
            }
        }
    }

    /**
     * The frozen event is cleared before sending restarts, and the buffered events are flushed
     * after.
     */
    fun restoreReporting() {
        eventController.clearFreezedEvent()
        eventController.startReportSending()
        reportService.sendBufferedEvents()
    }

    /**
     * One search runs at once with no event, before the handler is subscribed for later events.
     */
    fun attachEventProvider() {
        onEventReceived(null)
        eventController.eventProvider = ::onEventReceived
    }

    /**
     * Acts only when the module is not stopped, no marked experiment exists, sending is enabled
     * and the search finds ids; a match found while sending is already off is dropped.
     */
    fun onEventReceived(eventObject: EventObject?) {
        if (stopped) return
        if (involvedExperiments.isMarkedExperimentFound) return
        val experimentIds: List<Long> = suitableExperiments.searchSuitableExperiments(eventObject)

        if (eventController.isReportSendingEnable && experimentIds.isNotEmpty()) {
            Logger.info("[A/B-Test Module] Suitable experiment is found!")

            // The triggering event is frozen and the buffer flushed before sending stops, and
            // removing the provider keeps later events from matching again.
            eventObject?.let(eventController::freezeEvent)
            reportService.sendBufferedEvents()
            eventController.stopReportSending()
            eventController.eventProvider = null
            suitableExperiments.addSuitableExperiments(experimentIds)

            // A config timer that is still running counts the config as received: the timer is
            // stopped and Success is reported before onPrepareToChange.
            if (taskService.configTask.isTimeoutValid) {
                taskService.configTask.stopTask()
                listener?.onReceived(DTDRemoteConfigReceiveResult.Success)
            }

            listener?.onPrepareToChange()

            // If no offer is applied in time, the activation timer marks any loaded experiment as
            // processed and restores the state that held before the experiment.
            taskService.activationTask.launchTask {
                involvedExperiments.tryLoadExperimentMarker()?.let {
                    suitableExperiments.markAsProcessed(listOf(it.idKey))
                    Logger.warning("[A/B-Test Module] Involved experiment [${it.idKey}] was cancelled.\n" +
                                   "\tReason: time is over")
                }

                resetExperimentState(this)
            }

            // The offer request goes out last, after the activation timer is running.
            abTestConfigService.receiveAbBackendOffers()
        }
    }

    /**
     * With null user data every user-derived field stays null, which is how prepareConfig calls
     * it.
     */
    fun updateAudienceState(userData: UserData?) {
        if (stopped) return

        val screenInches = projectService.getDeviceResolution().screenInches
        val language = projectService.getDeviceConstants().lang
        val propertiesEvent = PropertiesEvent(
            userService.getUserLevel().toLong(),
            0L,
            peopleService.getParameters(true),
            null
        )
        val userProperties = remoteConfigService.userProperties
        val audienceState = AudienceState(
            screenInches,
            userProperties?.country,
            language,
            null,
            userService.getUserLevel(),
            propertiesEvent).also {
            it.created = userData?.created
            it.isNewUser = userData?.isNewUser
            it.firstVersion = userData?.firstVersion
            it.payingCapacity = userData?.payingCapacity
            it.paymentsCount = userData?.paymentsCount
            it.paymentsSum = userData?.paymentsSum
            it.subscriptionPaymentsCount = userData?.subscriptionPaymentsCount
            it.subscriptionPaymentsSum = userData?.subscriptionPaymentsSum
            it.subscriptionStatus = userData?.subscriptionStatus
            it.channel = userData?.channel
            it.campaign = userData?.campaign
        }

        // isPayer is only ever set to true here; zero or missing payments leave it at its default.
        if (audienceState.paymentsCount != null && audienceState.paymentsCount!! > 0) {
            audienceState.isPayer = true
        }

        // whole days elapsed since that time
        audienceState.created?.let {
            // 8.64E7 is the number of milliseconds in a day; an account created 36 hours ago gives
            // 1.296E8 / 8.64E7 = 1.5, floored to 1.
            audienceState.daysSinceCreated = floor((System.currentTimeMillis() - it) / 8.64E7).toLong()
        }

        suitableExperiments.removeAudienceCheckMarks()
        suitableExperiments.updateActiveAudienceState(audienceState)
    }

    /**
     * A marker whose parameters cannot be written is cancelled and reported as a change Failure;
     * on success the marker is kept and Success is reported.
     */
    fun applyExperiment(marker: ExperimentMarker) {
        if (userConfig.toRemoteConfigParameters(marker)) {
            listener?.onChanged(DTDRemoteConfigChangeResult.Success)
            return
        }
        val exception = Exception(
            "[A/B-Test Module] Involved experiment [${marker.idKey}] was cancelled.\n" +
            "\tReason: remote configuration intersection error")

        cancelExperiments(listOf(marker.idKey))
        listener?.onChanged(DTDRemoteConfigChangeResult.Failure, exception)
    }

    /**
     * A full cancellation: unlike resetExperimentState, it also stops the activation timer, marks
     * the ids processed and drops the controller's marker. Reporting is restored last, after a new
     * EventHandler bound to this module is installed.
     */
    fun cancelExperiments(experimentIds: List<Long>) {
        taskService.activationTask.stopTask()
        suitableExperiments.markAsProcessed(experimentIds)
        eventController.experimentMarker = null
        userConfig.clearRemoteConfigParameters()
        involvedExperiments.clearExperimentMarker()
        eventController.eventProvider = EventHandler(this)
        restoreReporting()
    }

    override fun getConfig(): Map<String, Any> {
        return userConfig.getUserConfig()
    }

    /**
     * Reattaches the handler without the immediate search that attachEventProvider runs, and never
     * replaces a provider that is already set.
     */
    override fun startActivity() {
        active = true
        if (involvedExperiments.isMarkedExperimentFound) return
        if (eventController.eventProvider == null) {
            eventController.eventProvider = ::onEventReceived
        }
    }

    /**
     * A running activation timer means an offer is pending. The offer is abandoned and, if no
     * marker was cached yet, reported as a change Failure. The provider is removed in every case.
     */
    override fun stopActivity() {
        active = false

        if (taskService.activationTask.isTimeoutValid) {
            taskService.activationTask.stopTask()
            restoreReporting()
            userConfig.clearRemoteConfigParameters()
            // Inside run the name resolves to the service's own id list, so every pending suitable
            // id is marked processed.
            suitableExperiments.run { markAsProcessed(suitableExperiments) }

            if (involvedExperiments.cacheExperimentMarker == null) {
                listener?.onChanged(
                    DTDRemoteConfigChangeResult.Failure,
                    Exception(
                        "[A/B-Test Module] Offer refused, because application enter background"
                    )
                )
            }

            involvedExperiments.clearExperimentMarker()
        }

        eventController.eventProvider = null
    }

    /**
     * Used when a marker is already known. The config timer gives way to the activation timer, the
     * listener hears receive Success and then prepare-to-change, and only after that is the marker
     * applied.
     */
    fun startExperimentActivation(marker: ExperimentMarker) {
        eventController.stopReportSending()
        taskService.configTask.stopTask()
        taskService.activationTask.launchTask {
            involvedExperiments.tryLoadExperimentMarker()?.let {
                Logger.error(
                    "[A/B-Test Module] Involved experiment [${it.idKey}] was cancelled.\n" +
                    "\tReason: time is over"
                )
                suitableExperiments.markAsProcessed(listOf(it.idKey))
            } ?: run {
                Logger.error("[A/B-Test Module] Init activation task error: involved experiment is loose")
            }
            resetExperimentState(this)
        }
        listener?.onReceived(DTDRemoteConfigReceiveResult.Success)
        listener?.onPrepareToChange()
        applyExperiment(marker)
    }

    companion object {
        /**
         * Lighter than cancelExperiments: timers and processed marks are left alone, and only the
         * config, the marker, the provider and reporting are reset. It lives in the companion so
         * the offer callbacks can call it with the module.
         */
        internal fun resetExperimentState(module: AbTestModule) {
            module.userConfig.clearRemoteConfigParameters()
            module.involvedExperiments.clearExperimentMarker()
            module.eventController.eventProvider = EventHandler(module)
            module.restoreReporting()
        }
    }
}
