/*
 * Acts as the SDK's service locator. Every service except TaskService receives the factory itself
 * and reaches its peers through it. Each service property is a Kotlin lazy delegate, which is
 * synchronized by default: a service is built on first read and the same instance is returned
 * afterwards. As a result, a service that reads another in its constructor causes that one to be
 * built, and two services that read each other during construction would recurse without end. Core
 * reads several of these services right after creating the factory, so that is when most of them
 * come into being.
 */
package com.eltenix.analytics.internal.core

import android.content.Context
import com.eltenix.analytics.internal.backend.repository.BackendApi
import com.eltenix.analytics.internal.managers.IEventController
import com.eltenix.analytics.internal.services.AbTestConfigService
import com.eltenix.analytics.internal.services.ActivityService
import com.eltenix.analytics.internal.services.AnalyticsConfigService
import com.eltenix.analytics.internal.services.CurrencyAccrualService
import com.eltenix.analytics.internal.services.EventsService
import com.eltenix.analytics.internal.services.IAbTestConfigService
import com.eltenix.analytics.internal.services.IActivityService
import com.eltenix.analytics.internal.services.IAnalyticsConfigService
import com.eltenix.analytics.internal.services.ICurrencyAccrualService
import com.eltenix.analytics.internal.services.IEventsService
import com.eltenix.analytics.internal.services.ILevelResourceService
import com.eltenix.analytics.internal.services.IProjectService
import com.eltenix.analytics.internal.services.IReportService
import com.eltenix.analytics.internal.services.ISubscriptionService
import com.eltenix.analytics.internal.services.ITimerService
import com.eltenix.analytics.internal.services.IUserService
import com.eltenix.analytics.internal.services.LevelResourceService
import com.eltenix.analytics.internal.services.PeopleService
import com.eltenix.analytics.internal.services.ProjectService
import com.eltenix.analytics.internal.services.ReportService
import com.eltenix.analytics.internal.services.SubscriptionService
import com.eltenix.analytics.internal.services.TimerService
import com.eltenix.analytics.internal.services.UserService
import com.eltenix.analytics.internal.services.abtests.AbTestRemoteConfigService
import com.eltenix.analytics.internal.services.abtests.IAbTestRemoteConfigService
import com.eltenix.analytics.internal.services.abtests.IInvolvedExperimentsService
import com.eltenix.analytics.internal.services.abtests.ISuitableExperimentsService
import com.eltenix.analytics.internal.services.abtests.ITaskService
import com.eltenix.analytics.internal.services.abtests.IUserConfigService
import com.eltenix.analytics.internal.services.abtests.InvolvedExperimentsService
import com.eltenix.analytics.internal.services.abtests.SuitableExperimentsService
import com.eltenix.analytics.internal.services.abtests.TaskService
import com.eltenix.analytics.internal.services.abtests.UserConfigService
import com.eltenix.analytics.internal.storage.sqlite.DatabaseHelper
import com.eltenix.analytics.internal.storage.sqlite.TableAccess

/**
 * Builds each service once, on first use, over one database and one backend. Services reach
 * each other through this factory.
 */
internal class ServicesFactory(
    val context: Context,
    val appKey: String,
    val backendApi: BackendApi,
    val eventController: IEventController
) : IServicesFactory {
    /**
     * Unlike the services, storage is built eagerly when the factory is constructed. It is a
     * single TableAccess over a single DatabaseHelper, and every service that uses the factory's
     * storage shares it.
     */
    val storage = TableAccess(DatabaseHelper(context))

    override val projectService: IProjectService by lazy { ProjectService(this) }
    override val userService: IUserService by lazy { UserService(this) }
    /**
     * This service and the others below without override are not part of IServicesFactory, so only
     * code holding a ServicesFactory can reach them.
     */
    val activityService: IActivityService by lazy { ActivityService(this) }
    val analyticsConfigService: IAnalyticsConfigService by lazy { AnalyticsConfigService(this) }
    val currencyAccrualService: ICurrencyAccrualService by lazy { CurrencyAccrualService(this) }
    val eventsService: IEventsService by lazy { EventsService(this) }
    override val reportService: IReportService by lazy { ReportService(this) }
    val levelResourceService: ILevelResourceService by lazy { LevelResourceService(this) }
    val timerService: ITimerService by lazy { TimerService(this) }
    /**
     * This is declared as the concrete PeopleService, narrowing the interface's IPeopleService.
     */
    override val peopleService: PeopleService by lazy { PeopleService(this) }
    val subscriptionService: ISubscriptionService by lazy { SubscriptionService(this) }

    /**
     * The A/B services below are all part of IServicesFactory.
     */
    override val abTestConfigService: IAbTestConfigService by lazy { AbTestConfigService(this) }
    override val abTestRemoteConfigService: IAbTestRemoteConfigService by lazy { AbTestRemoteConfigService(this) }
    override val involvedExperimentsService: IInvolvedExperimentsService by lazy { InvolvedExperimentsService(this) }
    override val suitableExperimentsService: ISuitableExperimentsService by lazy { SuitableExperimentsService(this) }
    override val userConfigService: IUserConfigService by lazy { UserConfigService(this) }
    /**
     * TaskService is built without the factory, so it cannot look up other services through it.
     */
    override val taskService: ITaskService by lazy { TaskService() }
}
