/*
 * Holds the SDK's long-lived module objects and connects them at startup. initialize does all of
 * its work inside one QueueManager.runIncoming task. In that task it builds the backend API and
 * ServicesFactory, and makes the AnalyticsEngine the service behind the analytics proxy. It then
 * registers handlers on the config, timer, user and A/B services, gives the public managers their
 * services, and only then starts the engine and the A/B flow. Some of the registered callbacks
 * queue their work through runIncoming again; others are passed as they are.
 */
package com.eltenix.analytics.internal.core

import android.app.Application
import android.content.Context
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.internal.backend.repository.BackendApiImpl
import com.eltenix.analytics.internal.backend.repository.JsonParser
import com.eltenix.analytics.internal.backend.repository.json.RequestContentFactory
import com.eltenix.analytics.internal.managers.EventController
import com.eltenix.analytics.internal.modues.abtest.AbTestLifecycleController
import com.eltenix.analytics.internal.modues.abtest.AbTestModule
import com.eltenix.analytics.internal.modues.abtest.ApplyStateTask
import com.eltenix.analytics.internal.modues.abtest.OfferFailedHandler
import com.eltenix.analytics.internal.modues.abtest.InactiveExperimentsCleaner
import com.eltenix.analytics.internal.modues.abtest.OfferDispatcher
import com.eltenix.analytics.internal.modues.abtest.RemoteConfigFailureHandler
import com.eltenix.analytics.internal.modues.abtest.RemoteConfigReceiver
import com.eltenix.analytics.internal.modues.abtest.UserChangeHandler
import com.eltenix.analytics.internal.modues.abtest.UserDataHandler
import com.eltenix.analytics.internal.modues.analytics.AnalyticsEngine
import com.eltenix.analytics.internal.modues.analytics.AnalyticsFacade
import com.eltenix.analytics.internal.modues.analytics.ConfigReceiver
import com.eltenix.analytics.internal.modues.analytics.ScheduleCurrencyAccrualTask
import com.eltenix.analytics.internal.modues.analytics.ScheduleUpdateBackgroundTimeTask
import com.eltenix.analytics.internal.modues.analytics.SendBufferedEventsTask
import com.eltenix.analytics.internal.modues.analytics.SessionIdFlashEventAction
import com.eltenix.analytics.internal.modues.anticheat.AntiCheatHolder
import com.eltenix.analytics.internal.modues.anticheat.AntiCheatService
import com.eltenix.analytics.internal.modues.messaging.MessagingService
import com.eltenix.analytics.internal.modues.messaging.PushEvents
import com.eltenix.analytics.internal.modues.messaging.QueuedPushMessaging
import com.eltenix.analytics.internal.modues.observers.EltenixIdDispatcher
import com.eltenix.analytics.internal.modues.observers.IdentifiersNotifier
import com.eltenix.analytics.internal.modues.people.PeopleManager
import com.eltenix.analytics.internal.network.Network
import com.eltenix.analytics.internal.queue.QueueManager

/**
 * The SDK's one instance of each module. The managers exist from the start and answer "not
 * initialized" until initialize has handed them their services.
 */
internal object Core {
    val analyticsProxy = AnalyticsFacade()
    val peopleManager = PeopleManager()
    val abTestController = AbTestLifecycleController()
    val pushMessaging = QueuedPushMessaging()
    val antiCheatHolder = AntiCheatHolder()
    val identifiersNotifier = IdentifiersNotifier()

    /**
     * Builds the services and modules, joins them, then starts the engine and the A/B module.
     */
    fun initialize(context: Context, appKey: String, remoteConfigListener: DTDRemoteConfigListener? = null) {
        QueueManager.runIncoming {
            val appContext = context.applicationContext
            val backendApi = BackendApiImpl(Network(), RequestContentFactory(), JsonParser())
            val eventController = EventController()
            val factory = ServicesFactory(appContext, appKey, backendApi, eventController)
            val engine = AnalyticsEngine(factory, appContext)

            // The proxy gets its engine before its activity callbacks are registered.
            analyticsProxy.service = engine
            (appContext as Application).registerActivityLifecycleCallbacks(analyticsProxy.activityCallbacks)
            factory.analyticsConfigService.setOnConfigReceived(ConfigReceiver(engine))
            // request and alive are wrapped so that each tick queues a task. currencyAccrual and
            // backgroundTime are handed over as task objects without that wrapping.
            factory.timerService.setTasks(
                request = { QueueManager.runIncoming(SendBufferedEventsTask(engine)) },
                alive = { QueueManager.runIncoming(SessionIdFlashEventAction(engine)) },
                currencyAccrual = ScheduleCurrencyAccrualTask(engine),
                backgroundTime = ScheduleUpdateBackgroundTimeTask(engine)
            )
            // The notifier's callback and the engine's id dispatcher are both set before ready
            // becomes true.
            identifiersNotifier.readyCallback = engine
            engine.setEltenixIdCallback(EltenixIdDispatcher(identifiersNotifier))
            identifiersNotifier.ready = true

            // The three public managers receive their services only after the engine is wired.
            peopleManager.store = factory.peopleService
            pushMessaging.delegate = PushEvents(factory, appContext)
            antiCheatHolder.antiCheatService = AntiCheatService(factory)

            val module = AbTestModule(factory, eventController)
            // The listener may be null when the app passed none.
            module.listener = remoteConfigListener
            factory.abTestConfigService.setOnRemoteConfigReceived(RemoteConfigReceiver(module))
            factory.abTestConfigService.setOnRemoteConfigFailed { e ->
                QueueManager.runIncoming { RemoteConfigFailureHandler(module)(e) }
            }
            factory.abTestConfigService.setOnOfferReceived(OfferDispatcher(module))
            factory.abTestConfigService.setOnOfferFailed(OfferFailedHandler(module))
            factory.abTestRemoteConfigService.setOnInactiveExperiments(InactiveExperimentsCleaner(module))
            factory.userService.setOnUserChanged(UserChangeHandler(module))
            factory.analyticsConfigService.setOnUserDataReceived { userData ->
                QueueManager.runIncoming {
                    // When userData is null, ApplyStateTask runs in place of UserDataHandler.
                    if (userData != null) UserDataHandler(module)(userData) else ApplyStateTask(module)()
                }
            }
            // The A/B controller shares the proxy's activity callbacks object.
            abTestController.initialize(module, analyticsProxy.activityCallbacks)

            // Every handler above is registered before the engine starts, so any answer that
            // startSdk triggers already has its receiver.
            engine.startSdk()

            // The experiment state is created before the event provider is attached and before a
            // config path is chosen.
            factory.abTestRemoteConfigService.createExperimentState()
            module.attachEventProvider()
            // A stored experiment marker resumes activation with that marker. When
            // tryLoadExperimentMarker gives null, prepareConfig runs instead.
            factory.involvedExperimentsService.tryLoadExperimentMarker()?.let(module::startExperimentActivation)
                ?: module.prepareConfig()
            // Messaging categories are requested last, on a MessagingService built just for this
            // call.
            MessagingService(factory).receiveCategories()
        }
    }
}
