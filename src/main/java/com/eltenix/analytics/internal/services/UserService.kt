/*
 * Resolves the project's active user and caches it. The first getActiveUser reads
 * projects.activeUserId and matches it against the project's users, falling back to the default
 * user. Later calls return the cached object, and saveActiveUser changes that object in place
 * before saving it. activateUser switches the cache and the stored id, then hands the previous
 * user to onUserChanged. The location and the balance-sent session live only in memory. Tutorial
 * marks are rows keyed by the user's idKey and the step.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.progressionEvent.ProgressionEventLocation
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.EventValue
import com.eltenix.analytics.internal.storage.sqlite.LongColumn
import com.eltenix.analytics.internal.storage.sqlite.NullableLongColumn
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlContract

/**
 * The project's users and the active one (`projects.activeUserId`). A default user without a
 * userId exists from the first use. The active user's row is held here, and every change to it is
 * saved through this one object.
 */
internal class UserService(private val factory: ServicesFactory) : IUserService {
    private val storage get() = factory.storage
    /**
     * Read again at each use, so queries follow the current project id.
     */
    private val projectId get() = factory.projectService.getProjectId()

    private var activeUser: User? = null
    private var location: ProgressionEventLocation? = null
    /** The session in which the current balance was sent; null when it was not. */
    private var balanceSentSession: Long? = null
    private var onUserChanged: ((User) -> Unit)? = null

    /**
     * Reads the user rows from storage on every call; this list is not cached.
     */
    private fun projectUsers(): List<User> =
        storage.selectModels(SqlContract.USERS, listOf(EventParam("projectId", EventValue.LongValue(projectId)))) {
            User()
        }

    /**
     * If the list has no default user, one is created and saved. Every lookup therefore ends with
     * a default user stored.
     */
    private fun defaultUser(users: List<User>): User =
        users.find { it.isDefaultUser }
            ?: User(projectId = projectId, isDefaultUser = true).also { storage.save(SqlContract.USERS, it) }

    /**
     * Points the project row whose _id is projectId at the given user's idKey.
     */
    private fun storeActiveUserId(idKey: Long) {
        storage.update(
            SqlContract.PROJECTS,
            listOf(EventParam("activeUserId", EventValue.LongValue(idKey))),
            listOf(EventParam("_id", EventValue.LongValue(projectId)))
        )
    }

    override fun getActiveUser(): User {
        // Only getActiveUser and activateUser set the cache. Once it is set, storage is not read
        // here.
        activeUser?.let { return it }
        val column = SelectParameter("activeUserId", NullableLongColumn)
        val activeId = storage.select(
            SqlContract.PROJECTS, listOf(column), listOf(EventParam("_id", EventValue.LongValue(projectId)))
        ).firstOrNull()?.let { (it.findValue("activeUserId") as EventValue.NullableLongValue).value }
        val users = projectUsers()
        val user = users.find { it.idKey == activeId } ?: defaultUser(users)
        // The stored id is written only when it differs. For example, if the stored id names no
        // remaining user, the default user's idKey replaces it.
        if (user.idKey != activeId) storeActiveUserId(user.idKey)
        activeUser = user
        return user
    }

    /**
     * Saves the same object the cache holds, so memory and storage stay in step.
     */
    private fun saveActiveUser(change: User.() -> Unit) {
        val user = getActiveUser()
        user.change()
        storage.save(SqlContract.USERS, user)
    }

    override fun getUserLevel(): Int = getActiveUser().level

    override fun setUserLevel(level: Int) = saveActiveUser { this.level = level }

    override fun getLocation(): ProgressionEventLocation? = location

    override fun activateLocation(location: ProgressionEventLocation) {
        this.location = location
    }

    override fun clearLocation(userChanged: Boolean) {
        // The userChanged argument is not used; the location is cleared in every case.
        location = null
    }

    override fun getAllUsers(): List<User> = projectUsers()

    /**
     * Reads every user fresh and leaves out only the one with the active idKey.
     */
    override fun getInactiveUsers(): List<User> {
        val activeId = getActiveUser().idKey
        return projectUsers().filter { it.idKey != activeId }
    }

    /**
     * The default user is reported as "", which activateUser treats as selecting the default user.
     * Other users return their userId, which may be null.
     */
    override fun getActiveUserId(): String? = getActiveUser().let { if (it.isDefaultUser) "" else it.userId }

    /**
     * "" selects the default user; any other id is found or created. When the engine does not
     * restart the session around the switch (the default user is left, or users are not counted),
     * the running session goes on under the new user.
     */
    override fun activateUser(userId: String) {
        val previous = getActiveUser()
        val users = projectUsers()
        val target = if (userId.isEmpty()) {
            defaultUser(users)
        } else {
            users.find { !it.isDefaultUser && it.userId == userId }
                ?: User(projectId = projectId, userId = userId).also { storage.save(SqlContract.USERS, it) }
        }
        // Switching to the user already active changes nothing and does not call the callback.
        if (target.idKey == previous.idKey) return
        if (previous.isDefaultUser || !factory.projectService.isUserCounting()) {
            // Copies the session id and the foreground and background times, so the running
            // session continues under the target user.
            target.sessionId = previous.sessionId
            target.lastForegroundTime = previous.lastForegroundTime
            target.lastBackgroundTime = previous.lastBackgroundTime
            storage.save(SqlContract.USERS, target)
        }
        storeActiveUserId(target.idKey)
        activeUser = target
        // By the time the callback runs, both the cache and projects.activeUserId already point at
        // the target user.
        onUserChanged?.invoke(previous)
    }

    override fun replaceUserId(user: User, newUserId: String) {
        // If the given user has the cached user's idKey, the cached object is changed instead, so
        // the cache does not keep the old userId.
        val target = activeUser?.takeIf { it.idKey == user.idKey } ?: user
        target.previousUserId = target.userId
        target.userId = newUserId
        storage.save(SqlContract.USERS, target)
    }

    override fun isDefaultUser(): Boolean = getActiveUser().isDefaultUser

    /**
     * A zero eltenixId counts as having no backend ids.
     */
    override fun hasBackendIds(): Boolean = factory.projectService.getDeviceIdentifiers().eltenixId != 0L

    override fun alwaysNeedRequest(): Boolean = factory.storedConfig().alwaysNeedRequest

    override fun removeInactiveUsersData(users: List<User>) {
        users.forEach {
            // The user's tutorial marks are removed before the user row. Those marks are keyed by
            // the user's idKey.
            storage.delete(SqlContract.TUTORIAL_MARK_ENTRY, listOf(EventParam("userId", EventValue.LongValue(it.idKey))))
            storage.deleteModel(SqlContract.USERS, it)
        }
    }

    override fun isBalanceSentForActiveUser(): Boolean =
        balanceSentSession != null && balanceSentSession == getActiveUser().sessionId

    override fun changeCurBalanceSentMark(sent: Boolean) {
        balanceSentSession = if (sent) getActiveUser().sessionId else null
    }

    /**
     * Filters on the active user's idKey and the step, so tutorial marks are per user.
     */
    private fun tutorialWhere(step: Int) = listOf(
        EventParam("userId", EventValue.LongValue(getActiveUser().idKey)),
        EventParam("step", EventValue.IntValue(step))
    )

    override fun isTutorialStepMarked(step: Int): Boolean =
        storage.select(SqlContract.TUTORIAL_MARK_ENTRY, listOf(SelectParameter("_id", LongColumn)), tutorialWhere(step))
            .isNotEmpty()

    override fun markTutorialStep(step: Int) {
        // The row is inserted without a check, so marking a step twice stores two rows.
        // isTutorialStepMarked still returns true in that case.
        storage.insert(SqlContract.TUTORIAL_MARK_ENTRY, tutorialWhere(step))
    }

    override fun resourceAggregation(enable: Boolean) = saveActiveUser { isResourceAggregationEnable = enable }

    override fun setOnUserChanged(callback: ((User) -> Unit)?) {
        onUserChanged = callback
    }
}
