/*
 * Turns SDK calls into analytics events and runs the session lifecycle around them. The engine
 * takes its services from a ServicesFactory, reads session id, user level and progression location
 * from them, builds event objects and hands them to eventsService, then often asks reportService
 * to flush what is buffered. startSdk has to run first: it flushes earlier users' currency
 * accruals, queues device info, starts an activity, requests configuration and backend ids, and
 * only then sets isRunning. Tracking availability gates activity start and people properties, and
 * turning it off wipes queued events, reports and resources. Most send methods return without
 * queuing anything when activityService reports no session id.
 */
package com.eltenix.analytics.internal.modues.analytics

import android.content.Context
import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.external.analytics.getAccrualType
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.AdImpressionEvent
import com.eltenix.analytics.internal.domain.events.AttributionEvent
import com.eltenix.analytics.internal.domain.events.CurrentBalanceEvent
import com.eltenix.analytics.internal.domain.events.DeviceInfoEvent
import com.eltenix.analytics.internal.domain.events.LevelEvent
import com.eltenix.analytics.internal.domain.events.Resources
import com.eltenix.analytics.internal.domain.events.TrackingStatusEvent
import com.eltenix.analytics.internal.domain.events.correncyPayment.CurrencyPaymentType
import com.eltenix.analytics.internal.domain.events.correncyPayment.RealCurrencyPaymentEvent
import com.eltenix.analytics.internal.domain.events.correncyPayment.RealPaymentEvent
import com.eltenix.analytics.internal.domain.events.correncyPayment.RestorePurchaseEvent
import com.eltenix.analytics.internal.domain.events.correncyPayment.SubscriptionPaymentEvent
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrual
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualEvent
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualLevelResource
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualType
import com.eltenix.analytics.internal.domain.events.customEvent.CustomEvent
import com.eltenix.analytics.internal.domain.events.people.PeopleParameter
import com.eltenix.analytics.internal.domain.events.people.PropertiesEvent
import com.eltenix.analytics.internal.domain.events.progressionEvent.ProgressionEvent
import com.eltenix.analytics.internal.domain.events.progressionEvent.ProgressionEventLocation
import com.eltenix.analytics.internal.domain.events.progressionEvent.ProgressionEventLocationData
import com.eltenix.analytics.internal.domain.events.session.SessionEndEvent
import com.eltenix.analytics.internal.domain.events.session.SessionStartEvent
import com.eltenix.analytics.internal.domain.events.socialNetwork.LoginSocialNetworkEvent
import com.eltenix.analytics.internal.domain.events.socialNetwork.PostedSocialNetworkEvent
import com.eltenix.analytics.internal.domain.events.tutorial.TutorialEvent
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.DTDPlatformOwner
import com.eltenix.analytics.internal.modues.observers.ReadyCallback
import com.eltenix.analytics.internal.platform.GoogleAdvertisingIdResult
import com.eltenix.analytics.internal.utils.Services
import com.eltenix.analytics.internal.validator.PaymentData
import com.eltenix.analytics.internal.validator.SocialNetworkPostData
import com.eltenix.analytics.internal.validator.ValidateAdImpressionData
import com.eltenix.analytics.internal.validator.Validator
import org.json.JSONObject
import kotlin.math.ceil

internal class AnalyticsEngine(servicesFactory: ServicesFactory, context: Context) : EventSink,
    ReadyCallback {
    /**
     * Each service is read from the factory once, at construction. The internal ones are also
     * visible to the rest of the module, so other code there works on these same instances.
     */
    internal val projectService = servicesFactory.projectService
    internal val userService = servicesFactory.userService
    internal val activityService = servicesFactory.activityService
    private val analyticsConfigService = servicesFactory.analyticsConfigService
    private val currencyAccrualService = servicesFactory.currencyAccrualService
    internal val eventsService = servicesFactory.eventsService
    internal val reportService = servicesFactory.reportService
    private val levelResourceService = servicesFactory.levelResourceService
    internal val timerService = servicesFactory.timerService
    private val peopleService = servicesFactory.peopleService
    internal val subscriptionService = servicesFactory.subscriptionService
    /**
     * Built from the application context rather than the passed context. startActivity and
     * stopActivity start and stop its session service.
     */
    private var services = Services(context.applicationContext)
    /**
     * Becomes true only as the last step of startSdk. It blocks a second startSdk, and
     * setTrackingAvailability uses it to choose between restarting parts of the engine and running
     * startSdk in full. As a public var it can also be changed from outside.
     */
    var isRunning = false

    /**
     * Stored by setEltenixIdCallback and invoked by notifyEltenixId; while it is null,
     * notifications are dropped.
     */
    private var eltenixIdCallback: ((Long) -> Unit)? = null

    /**
     * With a user given, the event is queued for that user and only that user's accrual resources
     * are removed. Otherwise the active user's are. A given timestamp replaces the event's own.
     */
    fun sendCurrencyAccrualEvent(sessionId: Long, level: Int, timestamp: Long? = null, user: User? = null) {
        // Both resource queries get the same currency count and the same optional user, so earned
        // and bought totals describe one user.
        val count = projectService.getNumberOfCurrencies()
        val earnedResources = currencyAccrualService.getEarnedResources(count, user)
        val boughtResources = currencyAccrualService.getBoughtResources(count, user)
        val event = CurrencyAccrualEvent(level, boughtResources, earnedResources, sessionId)
        // startSdk passes the last accrual record time here, so a flushed event is dated when the
        // accruals were recorded rather than when startSdk ran.
        if (timestamp != null)
            event.timestamp = timestamp
        if (user != null) {
            eventsService.addEvent(event, user)
            currencyAccrualService.removeResources(user)
        } else {
            eventsService.addEvent(event)
            currencyAccrualService.removeResourcesForActiveUser()
        }
    }

    override fun notifyEltenixId() {
        // Identifiers are read again on each call, so the callback receives the eltenixId current
        // at notification time.
        val deviceIdentifiers = projectService.getDeviceIdentifiers()
        eltenixIdCallback?.invoke(deviceIdentifiers.eltenixId)
    }

    /**
     * Runs only when a session id exists and accruals are recorded, and it uses the active user's
     * current level. stopActivity, setUserId, setLevel and sendLevelEvent call it before changing
     * session, user or level, so accruals are reported under the old values.
     */
    fun sendCurrencyAccrualForSession() {
        val sessionId = activityService.getSessionId()
        sessionId?.let {
            if (currencyAccrualService.isContainsCurrencyAccrual()) {
                sendCurrencyAccrualEvent(
                    sessionId = it,
                    level = userService.getUserLevel()
                )
            }
        }
    }

    /**
     * A one-element list with the name of the started progression location, or null when none is
     * active. For example, after sendStartProgressionEvent("boss1", …) it yields ["boss1"] until
     * sendFinishProgressionEvent clears the location.
     */
    val locationList: List<String>?
        get() = userService.getLocation()?.let { listOf(it.name) }

    fun sendDeviceInfo() {
        // When the validator excludes this event code, nothing is read and nothing is queued.
        if (Validator.isExcluded("di", null))
            return
        val deviceConstants = projectService.getDeviceConstants()
        val resolution = projectService.getDeviceResolution()
        val advertisingIdResult = projectService.getAdvertisingId()
        val deviceIDs = projectService.getDeviceIdentifiers()
        // The tracking flag and ad id come only from a successful AdvertisingId result. Any other
        // result counts as limited tracking with no id.
        val (isLimitAdTracking, googleAdvertisingId) = if (advertisingIdResult is GoogleAdvertisingIdResult.AdvertisingId) {
            advertisingIdResult.isLAT to advertisingIdResult.id
        } else {
            true to null
        }

        // DeviceInfoEvent is built with jailbreak encoded as 1 when isRooted is true and 0
        // otherwise, and with androidId and odin left null.
        val event = DeviceInfoEvent(
            osVersion = deviceConstants.osVersion,
            os = deviceConstants.os,
            screenDpi = resolution.screenDPI,
            screenResolution = resolution.screenResolution,
            screenInches = resolution.screenInches,
            manufacturer = deviceConstants.manufacturer,
            model = deviceConstants.deviceName,
            timezoneOffset = deviceConstants.timeZone,
            jailbreak = if (deviceConstants.isRooted) 1 else 0,
            deviceId = deviceIDs.uuid,
            limitTracking = isLimitAdTracking,
            userAgent = deviceConstants.userAgent,
            googleAdId = googleAdvertisingId,
            androidId = null,
            odin = null
        )

        // androidId and odin are filled only when the device owner is not DTDPlatformOwner.Other;
        // for Other they remain null in the queued event.
        if (projectService.getDeviceOwner() != DTDPlatformOwner.Other) {
            event.androidId = deviceConstants.deviceId
            event.odin = deviceConstants.deviceIdGenerated
        }
        eventsService.addEvent(event)
    }

    fun startSdk() {
        // Repeated calls log and return. An activity that is already active also stops startSdk,
        // because startSdk starts the activity itself further down.
        if (isRunning) {
            Logger.error("The SDK is already running!")
            return
        }
        if (activityService.isActive()) {
            Logger.error("Activity cannot be launched before the SDK starts!")
            return
        }

        // Flush currency accruals left over from earlier sessions of every known user
        userService.getAllUsers().sortedWith(SessionIdComparator()).forEach { user ->
            val sessionId = user.sessionId
            // Users with no session id or no recorded accrual time are skipped. The last created
            // time becomes the event's timestamp.
            if (sessionId != null) {
                val lastCreatedTime = currencyAccrualService.getLastCreatedTime(user)
                if (lastCreatedTime != null) {
                    sendCurrencyAccrualEvent(
                        sessionId = sessionId,
                        level = user.level,
                        timestamp = lastCreatedTime,
                        user = user
                    )
                }
            }
        }

        // Device info is queued before startActivity, which may flush buffered events itself.
        sendDeviceInfo()
        startActivity()
        // The referrer is requested only when its event code is not excluded and the sent flag is
        // still false. sendReferralProperties is the method that sets that flag.
        if (!Validator.isExcluded("rf", null) && !projectService.isRefererSent()) {
            projectService.getReferrerData(RefererSentAction(this))
        }
        // true forces a properties event at start even when peopleService reports no change.
        // Tracking, session id and a non-empty parameter map are still required.
        sendPeopleProperties(true)
        reportService.sendBufferedEvents()
        projectService.updateValidator()
        analyticsConfigService.receiveAnalyticsConfig()

        // Backend ids are requested when none are stored or when userService says a request is
        // always needed.
        if (!userService.hasBackendIds() || userService.alwaysNeedRequest()) {
            analyticsConfigService.receiveUserBackendIds()
        }
        // Every early return above leaves isRunning false, so a later call can retry startSdk.
        isRunning = true
    }

    override fun getTrackingAvailability(completionHandler: (Boolean) -> Unit) {
        completionHandler(projectService.getTrackingAvailable())
    }

    /**
     * The same callback goes to the config service, so both notifyEltenixId and identifier updates
     * reach it; passing null clears it in both places.
     */
    fun setEltenixIdCallback(callback: ((Long) -> Unit)?) {
        eltenixIdCallback = callback
        analyticsConfigService.setOnIdentifiersUpdate(callback)
    }

    override fun sendBufferedEvents() {
        // false means properties are queued only when peopleService reports a change; buffered
        // events are flushed afterwards.
        sendPeopleProperties(false)
        reportService.sendBufferedEvents()
    }

    override fun startActivity() {
        // The session service starts before any check, so it runs even when the activity is
        // already active or tracking is off. stopActivity stops it only when an activity is
        // active.
        services.startSessionService()
        if (activityService.isActive())
            return
        // With tracking off, no session starts and timers are not started.
        if (!projectService.getTrackingAvailable()) {
            Logger.info("SDK not active!\n\t Tracking status is Disable!")
            return
        }
        Logger.debug("Start activity")
        // The start event is queued only when activityService reports a new activity and a session
        // id exists. It receives that id for both of its first two arguments. Timers start in
        // either case.
        if (activityService.startActivity()) {
            val sessionId = activityService.getSessionId()
            sessionId?.let {
                eventsService.addEvent(
                    SessionStartEvent(
                        it, it,
                        userService.getUserLevel(), locationList
                    )
                )
                reportService.sendBufferedEvents()
            }
        }
        timerService.startTimers()
    }

    override fun stopActivity() {
        // Accruals and properties are queued, and the session id is read, before
        // activityService.stopActivity, so all of them belong to the ending session.
        if (activityService.isActive()) {
            Logger.debug("Stop activity")
            sendCurrencyAccrualForSession()
            sendPeopleProperties(false)
            val sessionId = activityService.getSessionId()
            val sessionLength = activityService.stopActivity()
            if (sessionId != null && sessionLength != null) {
                // A zero-length session is logged but produces no end event. A null id or length
                // produces neither an event nor a log. Buffered events are flushed in every case.
                if (sessionLength > 0) {
                    eventsService.addEvent(
                        SessionEndEvent(
                            sessionId, userService.getUserLevel(),
                            sessionLength, locationList
                        )
                    )
                } else {
                    Logger.debug("The user engagement event was not generated, session length is zero")
                }
            }
            reportService.sendBufferedEvents()
            timerService.stopTimers()
            services.stopSessionService()
        }
    }

    fun sendPeopleProperties(alwaysSend : Boolean) {
        if (!projectService.getTrackingAvailable())
            return
        // Without alwaysSend, nothing is sent unless peopleService reports pending changes.
        if (!peopleService.isNeedToSend() && !alwaysSend)
            return
        val sessionId = activityService.getSessionId()
        sessionId?.let {
            val curLevel = userService.getUserLevel()
            // null parameters tell the backend that the user's properties were cleared
            val parameters : Map<String, PeopleParameter>? = if (peopleService.isNeedToClear()) {
                null
            } else {
                val params = peopleService.getParameters(alwaysSend = alwaysSend)
                // Changed keys are cleared before the emptiness check. With an empty map the
                // method returns there, and the event plus the removeNulls and unmark calls below
                // are skipped.
                peopleService.clearChangedKeys()
                if (params.isEmpty())
                    return
                params
            }

            val event = PropertiesEvent(curLevel.toLong(), it, parameters, locationList)
            eventsService.addEvent(event)
            // The null-valued entries and the updated/cleared marks are reset only after the event
            // has been queued.
            peopleService.removeNulls()
            peopleService.unmarkUpdated()
            peopleService.unmarkCleared()
        }
    }

    override fun getDeviceId(completionHandler: (String) -> Unit) {
        completionHandler(projectService.getDeviceIdentifiers().deviceIdentifier)
    }

    override fun getObfuscatedAccountId(completionHandler: (String) -> Unit) {
        completionHandler.invoke(projectService.getObfuscatedAccountId())
    }

    override fun getSdkVersion(completionHandler: (String) -> Unit) {
        completionHandler.invoke(projectService.getSDKVersion())
    }

    override fun getUserId(completionHandler: (String) -> Unit) {
        // With no active user, the completion handler receives an empty string.
        val activeUserId = userService.getActiveUserId()
        if (activeUserId != null) {
            completionHandler.invoke(activeUserId)
        } else {
            completionHandler.invoke("")
        }
    }

    /**
     * Checks run in order: the source profile must exist, the target must differ from the device
     * identifier, and the source must differ from the target. Each failure logs and returns with
     * nothing changed.
     */
    override fun replaceUserId(fromUserId: String, toUserId: String) {
        val profiles = userService.getAllUsers()
        val fromUser = profiles.find { it.userId == fromUserId }
        if (fromUser == null) {
            Logger.warning("The userId: [$fromUserId] not found!\n\tReplace not possible!", null)
            return
        }
        val deviceIdentifier: String = projectService.getDeviceIdentifiers().deviceIdentifier
        if (toUserId == deviceIdentifier) {
            Logger.warning("The toUserId matches the device ID [$deviceIdentifier]!\n\tReplace not possible!", null)
            return
        }
        if (fromUserId == toUserId) {
            Logger.warning("The fromUserId is equal to the toUserId [$toUserId]!\n\tReplace not possible!", null)
            return
        }
        val oldUserId = userService.getActiveUserId()
        val existUser = profiles.find { it.userId == toUserId }
        // If another profile already owns toUserId, it is deleted through cleanUpInactiveUsers.
        // When that profile is the active one, fromUserId is activated first so the deletion does
        // not hit the active user.
        if (existUser != null) {
            if (oldUserId == toUserId) {
                userService.activateUser(fromUserId)
            }
            cleanUpInactiveUsers(listOf(existUser))
        }
        userService.replaceUserId(fromUser, toUserId)
        // Backend ids are requested when none exist and tracking is on; otherwise only when
        // alwaysNeedRequest is true. Examples: no ids and tracking on requests them; ids present
        // with alwaysNeedRequest false requests nothing.
        if (userService.hasBackendIds() || !projectService.getTrackingAvailable()) {
            if (userService.alwaysNeedRequest()) {
                analyticsConfigService.receiveUserBackendIds()
            }
        } else {
            analyticsConfigService.receiveUserBackendIds()
        }
        // Location is cleared only for a non-default user under user counting, and only when the
        // rename changed the active user id.
        if (!userService.isDefaultUser()) {
            if (projectService.isUserCounting()) {
                if (oldUserId != userService.getActiveUserId()) {
                    userService.clearLocation(true)
                }
            }
        }
        // After the rename, device info is queued again and buffered events (with any changed
        // properties) are flushed.
        sendDeviceInfo()
        sendBufferedEvents()
        Logger.info("User: [$fromUserId] renamed to [$toUserId]")
    }

    fun cleanUpInactiveUsers(deletedUsers: List<User>) {
        // An empty list does nothing. Null user ids are logged as empty strings, and every service
        // below removes data for the same list.
        if (deletedUsers.isEmpty())
            return
        val userIds = deletedUsers.map { it.userId ?: "" }
        Logger.debug("Remove inactive users $userIds", null)
        userService.removeInactiveUsersData(deletedUsers)
        eventsService.removeInactiveUsers(deletedUsers)
        currencyAccrualService.removeInactiveUsers(deletedUsers)
        levelResourceService.removeInactiveUsers(deletedUsers)
        reportService.removeInactiveUsers(deletedUsers)
        peopleService.removeInactiveUsers(deletedUsers)
    }

    override fun isRestoreHistoryRequired(block: (Boolean) -> Unit) {
        block(subscriptionService.isNeedRestoreHistory())
    }

    override fun setTrackingAvailability(isTrackingAllowed: Boolean) {
        // When the state is unchanged, the status is only logged. If tracking is on, a
        // TrackingStatusEvent(true) is still queued again.
        if (projectService.getTrackingAvailable() == isTrackingAllowed) {
            Logger.info("Tracking status is already ${if (isTrackingAllowed) "Enable" else "Disable"}")
            if (isTrackingAllowed) {
                eventsService.addEvent(TrackingStatusEvent(true))
            }
            return
        }
        if (isTrackingAllowed) {
            // The flag is set before anything else, so the tracking checks in startActivity and
            // startSdk pass.
            projectService.setTrackingAvailable(isTrackingAllowed)
            eventsService.addEvent(TrackingStatusEvent(true))
            // A running SDK only restarts the activity and re-requests config and backend ids. A
            // stopped one goes through the whole startSdk.
            if (isRunning) {
                reportService.sendBufferedEvents()
                startActivity()
                analyticsConfigService.receiveAnalyticsConfig()
                analyticsConfigService.receiveUserBackendIds()
            } else {
                startSdk()
            }
        } else {
            // Drop everything collected so far, then report the status change before disabling tracking
            eventsService.removeAllEvents()
            reportService.removeAllReports()
            levelResourceService.removeAllResources()
            currencyAccrualService.removeAllResources()
            stopActivity()
            eventsService.addEvent(TrackingStatusEvent(false))
            sendBufferedEvents()
            // Tracking is turned off only after the final flush. sendPeopleProperties returns at
            // once once tracking is off, so the end-of-session and status events have to be queued
            // and flushed before this line.
            projectService.setTrackingAvailable(isTrackingAllowed)
            analyticsConfigService.resetUserBackendIds()
        }
    }

    override fun getCurrentLevel(completionHandler: (Int) -> Unit) {
        completionHandler(userService.getUserLevel())
    }

    override fun setUserId(newUserId: String) {
        val oldId = userService.getActiveUserId()
        // Without an active user, nothing happens.
        if (oldId == null)
            return
        if (oldId == newUserId) {
            Logger.warning("The current userId is equal to the new userId [$newUserId]!", null)
            return
        }
        if (newUserId == projectService.getDeviceIdentifiers().deviceIdentifier) {
            Logger.warning("The userId matches the deviceId [$newUserId]!\n\tSetting up a userId is not possible", null)
            return
        }
        // An empty id is rejected only while the default user is active.
        if (userService.isDefaultUser() && newUserId == "") {
            Logger.warning("The current user is already a default user", null)
            return
        }
        // Under user counting, a non-default user's balance-sent mark is reset before switching,
        // which lets sendCurrentBalance run once more.
        if (!userService.isDefaultUser() && projectService.isUserCounting()) {
            userService.changeCurBalanceSentMark(false)
        }
        if (!userService.isDefaultUser()) {
            // The old session is closed with its accruals, the new user is activated with location
            // cleared, device info is queued, and a fresh session is started and flushed. Without
            // user counting, or for the default user, only the active user changes.
            if (projectService.isUserCounting()) {
                sendCurrencyAccrualForSession()
                stopActivity()
                userService.activateUser(newUserId)
                userService.clearLocation(true)
                sendDeviceInfo()
                startActivity()
                reportService.sendBufferedEvents()
            } else {
                userService.activateUser(newUserId)
            }
        } else {
            userService.activateUser(newUserId)
        }
        Logger.info("The userId [$oldId] changed to [${userService.getActiveUserId() ?: ""}]!", null)
        if (userService.isDefaultUser()) {
            Logger.debug("Default user activated!")
        }

        // This follows the same backend-id rule as replaceUserId, applied after the active
        // user changed.
        if (userService.hasBackendIds() || !projectService.getTrackingAvailable()) {
            if (userService.alwaysNeedRequest()) {
                analyticsConfigService.receiveUserBackendIds()
            }
        } else {
            analyticsConfigService.receiveUserBackendIds()
        }
    }

    override fun setLevel(level: Int) {
        val activeUserId = userService.getActiveUserId()
        // Accruals, buffered events and level resources are flushed or dropped only when the level
        // actually changes. Setting the same level only stores it and logs. A null user id is
        // logged as an empty string.
        if (level != userService.getUserLevel()) {
            sendCurrencyAccrualForSession()
            reportService.sendBufferedEvents()
            levelResourceService.removeResourcesForActiveUser()
            userService.resourceAggregation(false)
        }
        userService.setUserLevel(level)
        Logger.info("Set level [$level] for user [${activeUserId ?: ""}]")
    }

    override fun sendCustomEvent(eventName: String, parameters: Map<String, Any>) {
        // Without a session, the event is dropped with no log.
        val sessionId = activityService.getSessionId()
        if (sessionId != null) {
            val level = userService.getUserLevel()
            val event = CustomEvent(level, sessionId, eventName, parameters, locationList)
            eventsService.addEvent(event)
        }
    }

    /**
     * Unlike most send methods, this one does not require a session. Both records carry -1 as
     * seanceId and level, and recordTime is the current wall-clock time in milliseconds.
     */
    override fun sendCurrencyAccrual(
        currencyName: String,
        currencyAmount: Long,
        source: String,
        accrualType: DTDAccrualType
    ) {
        levelResourceService.addLevelResource(
            CurrencyAccrualLevelResource(
                seanceId = -1,
                level = -1,
                accrualType = CurrencyAccrualType.values().first { it.value == accrualType.value },
                currencyName = currencyName,
                currencyAmount = currencyAmount
            )
        )
        currencyAccrualService.addCurrencyAccrual(
            CurrencyAccrual(
                seanceId = -1,
                level = -1,
                accrualType = getAccrualType(accrualType.value),
                currencyName = currencyName,
                currencyAmount = currencyAmount,
                source = source,
                recordTime = System.currentTimeMillis()
            )
        )
    }

    override fun sendVirtualCurrencyPayment(
        purchaseId: String,
        purchaseType: String,
        amount: Long,
        resources: Resources
    ) {
        val sessionId = activityService.getSessionId()
        // Without a session, neither the spent resources nor the event are recorded.
        if (sessionId != null) {
            val level = userService.getUserLevel()
            // Each currency in the payment becomes a Spent level resource with its amount, with -1
            // as seanceId and level.
            resources.resource.forEach {
                levelResourceService.addLevelResource(
                    CurrencyAccrualLevelResource(
                        seanceId = -1,
                        level = -1,
                        accrualType = CurrencyAccrualType.Spent,
                        currencyName = it.key,
                        currencyAmount = it.value
                    )
                )
            }
            val event = RealCurrencyPaymentEvent(
                level, sessionId, amount,
                resources, purchaseType, purchaseId, locationList
            )
            eventsService.addEvent(event)
        }
    }

    override fun sendLevelEvent(
        level: Int,
        balances: Resources
    ) {
        val sessionId = activityService.getSessionId()
        if (sessionId != null) {
            // Accruals are flushed while the user is still at the old level.
            sendCurrencyAccrualForSession()

            val count = projectService.getNumberOfCurrencies()
            val curLevel = userService.getUserLevel()
            val levelEvent = LevelEvent(level, sessionId, balances, null, null, null, locationList)
            // Spent, earned and bought totals are attached only for a one-step increase. For
            // example, with current level 3, level 4 gets them while level 6 or 3 leaves them
            // null.
            if (level == curLevel + 1) {
                levelEvent.spendCurrency = levelResourceService.getSpendResources(count)
                levelEvent.earnedCurrency = levelResourceService.getEarnedResources(count)
                levelEvent.boughtCurrency = levelResourceService.getBoughtResources(count)
            }
            // The level is stored before the properties event, so that event carries the new
            // level. Level and accrual resources are dropped only after the flush.
            userService.resourceAggregation(true)
            userService.setUserLevel(level)
            eventsService.addEvent(levelEvent)
            sendPeopleProperties(false)

            reportService.sendBufferedEvents()
            levelResourceService.removeResourcesForActiveUser()
            currencyAccrualService.removeResourcesForActiveUser()
        }
    }

    override fun sendCurrentBalance(balances: Resources) {
        val sessionId = activityService.getSessionId()
        if (sessionId != null) {
            // One balance event is allowed per mark. setUserId clears the mark under user
            // counting.
            if (userService.isBalanceSentForActiveUser()) {
                Logger.warning("The CurrentBalance event is already sent, in this game session", null)
                return
            }
            val level = userService.getUserLevel()
            val event = CurrentBalanceEvent(sessionId, balances, level)
            eventsService.addEvent(event)
            userService.changeCurBalanceSentMark(true)
        }
    }

    override fun sendStartProgressionEvent(
        eventName: String,
        parameters: DTDStartProgressionEventParameters
    ) {
        // No event is queued here. The stored location is what locationList and
        // sendFinishProgressionEvent read.
        val location = ProgressionEventLocation(eventName, parameters.source, parameters.difficulty)
        userService.activateLocation(location)
    }

    override fun sendFinishProgressionEvent(
        eventName: String,
        parameters: DTDFinishProgressionEventParameters
    ) {
        val location = userService.getLocation()
        // Finishing needs a started location whose name matches eventName; otherwise it logs and
        // leaves the location in place.
        if (location == null) {
            Logger.warning("Progression event can't be finished!\n\tDoesn't have any started progression events", null)
            return
        }
        if (location.name != eventName) {
            Logger.warning(
                "Progression event can't be finished!\n\tStarted progression event name is [" +
                    "${location.name}]\n\tCurrent event name is [$eventName]",
                null
            )
            return
        }
        val sessionId = activityService.getSessionId()
        // Without a session, nothing is queued and the location stays active.
        if (sessionId != null) {
            val timeNow = System.currentTimeMillis()
            var duration = parameters.duration
            // A non-positive duration is replaced by elapsed seconds rounded up. For example, a
            // start at 1000 ms and now at 3500 ms gives ceil(2.5) = 3. A result of 0 is sent as
            // null.
            if (duration <= 0) {
                duration = ceil((timeNow - location.startTime) / 1000.0).toInt()
            }
            val locationData = ProgressionEventLocationData(
                success = parameters.successfulCompletion,
                duration = if (duration == 0) null else duration,
                difficulty = location.difficulty,
                source = location.source
            )

            val level = userService.getUserLevel()
            val spent = Resources(parameters.spent)
            val earned = Resources(parameters.earned)
            val event = ProgressionEvent(
                sessionId, level, eventName, locationData,
                spent, earned
            )
            eventsService.addEvent(event)
            sendPeopleProperties(false)
            reportService.sendBufferedEvents()
            // The location is cleared last, so the properties event queued above still carries its
            // name.
            userService.clearLocation(false)
            Logger.info("The ProgressionEvent: [$eventName] is finished")
        }
    }

    override fun sendPayment(
        paymentData: PaymentData,
        paymentType: CurrencyPaymentType
    ) {
        val sessionId = activityService.getSessionId()
        // A missing session and an already-marked orderId end here alike, with the log text chosen
        // by payment type.
        if (sessionId == null || projectService.isCurrencyPaymentMarked(paymentData.orderId)) {
            val log = when (paymentType) {
                CurrencyPaymentType.REAL_CURRENCY_PAYMENT -> "Real payment with orderId [${paymentData.orderId}] is already used"
                CurrencyPaymentType.SUBSCRIPTION_PAYMENT -> "Subscription payment with orderId [${paymentData.orderId}] is renewal"
            }
            Logger.debug(log)
            return
        }

        val level = userService.getUserLevel()
        val event = when (paymentType) {
            CurrencyPaymentType.REAL_CURRENCY_PAYMENT -> {
                RealPaymentEvent(
                    sessionId, level,
                    paymentData.price, paymentData.orderId, paymentData.productId,
                    paymentData.currencyCode, locationList
                )
            }

            CurrencyPaymentType.SUBSCRIPTION_PAYMENT -> {
                SubscriptionPaymentEvent(
                    sessionId,
                    level,
                    paymentData.price,
                    paymentData.orderId,
                    paymentData.productId,
                    paymentData.currencyCode,
                    locationList
                )
            }
        }
        eventsService.addEvent(event)
        // The orderId is marked only after the event is queued, so a repeat with the same orderId
        // is rejected by the check above.
        projectService.markCurrencyPayment(paymentData.orderId)
        sendPeopleProperties(false)
        reportService.sendBufferedEvents()
    }

    override fun sendSubscriptionHistory(receipts: List<JSONObject>) {
        // Runs only while peopleService-independent restore is pending per subscriptionService; a
        // missing session logs and leaves the pending state unchanged.
        if (!subscriptionService.isNeedRestoreHistory())
            return

        val sessionId = activityService.getSessionId()
        if (sessionId == null) {
            Logger.error("Start subscription service is failed, sessionId is lost")
            return
        }
        // History is marked as sent before the purchase list is built. An empty list therefore
        // clears the pending state without queuing any event.
        subscriptionService.markAsSendRestoredHistory()
        val historyList = projectService.getActualPurchaseList(receipts)
        if (historyList.isNotEmpty()) {
            val event = RestorePurchaseEvent(historyList, sessionId)
            eventsService.addEvent(event)
            sendBufferedEvents()
        }
    }

    override fun sendTutorial(step: Int) {
        val sessionId = activityService.getSessionId()
        // Each step is queued once per marked step. A missing session also ends in the "already
        // used" warning.
        if (sessionId != null && !userService.isTutorialStepMarked(step)) {
            val level = userService.getUserLevel()
            val event = TutorialEvent(level, sessionId, step, locationList)
            eventsService.addEvent(event)
            userService.markTutorialStep(step)
        } else {
            Logger.warning("Tutorial step [$step] is already used")
        }
    }

    override fun sendSocialNetworkConnect(socialNetwork: String) {
        val sessionId = activityService.getSessionId()
        if (sessionId != null) {
            val level = userService.getUserLevel()
            val event = LoginSocialNetworkEvent(level, sessionId, socialNetwork, locationList)
            eventsService.addEvent(event)
        }
    }

    override fun sendSocialNetworkPost(socialNetworkPostData: SocialNetworkPostData) {
        val sessionId = activityService.getSessionId()
        if (sessionId != null) {
            val level = userService.getUserLevel()
            val event = PostedSocialNetworkEvent(
                level, sessionId, socialNetworkPostData.name,
                socialNetworkPostData.reason, locationList
            )
            eventsService.addEvent(event)
        }
    }

    override fun sendReferralProperties(utmData: Map<DTDReferralProperty, String>) {
        // The referrer is accepted only once. The sent flag is set only after an event is queued
        // with a session, so a call made without a session can be repeated later.
        if (projectService.isRefererSent()) {
            Logger.info("The referrer has been sent")
            return
        }
        val sessionId = activityService.getSessionId()
        sessionId?.let {
            val event = AttributionEvent(
                it,
                utmData[DTDReferralProperty.Source],
                campaign = utmData[DTDReferralProperty.Campaign],
                content = utmData[DTDReferralProperty.Content],
                medium = utmData[DTDReferralProperty.Medium],
                term = utmData[DTDReferralProperty.Term]
            )
            eventsService.addEvent(event)
            sendPeopleProperties(false)
            reportService.sendBufferedEvents()
            projectService.setRefererSent(true)
        }
    }

    override fun sendAdImpression(adImpression: ValidateAdImpressionData) {
        val sessionId = activityService.getSessionId()
        // Without a session, the impression is dropped with no log.
        if (sessionId != null) {
            val event = AdImpressionEvent(
                sessionId,
                adImpression.network,
                adImpression.revenue,
                adImpression.placement,
                adImpression.unit,
                locationList
            )
            eventsService.addEvent(event)
        }
    }

    /**
     * Returns the same value getCurrentLevel passes to its handler, but directly.
     */
    override fun getLevel(): Int {
        return userService.getUserLevel()
    }
}
