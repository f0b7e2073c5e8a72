/*
 * Contract for the users kept on the device: the active user and switching to another, level and
 * progression location, backend ids, per-user balance and tutorial marks, and removal of inactive
 * users' data.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.progressionEvent.ProgressionEventLocation

internal interface IUserService {
    fun getActiveUser(): User
    fun getUserLevel(): Int
    fun setUserLevel(level: Int)
    fun getLocation(): ProgressionEventLocation?
    fun activateLocation(location: ProgressionEventLocation)
    fun clearLocation(userChanged: Boolean)
    fun getAllUsers(): List<User>
    fun getInactiveUsers(): List<User>
    fun getActiveUserId(): String?
    fun activateUser(userId: String)
    fun replaceUserId(user: User, newUserId: String)
    fun isDefaultUser(): Boolean
    fun hasBackendIds(): Boolean
    fun alwaysNeedRequest(): Boolean
    fun removeInactiveUsersData(users: List<User>)
    fun isBalanceSentForActiveUser(): Boolean
    fun changeCurBalanceSentMark(sent: Boolean)
    fun isTutorialStepMarked(step: Int): Boolean
    fun markTutorialStep(step: Int)
    fun resourceAggregation(enable: Boolean)
    /** Called with the previously active user after activateUser switched to another one. */
    fun setOnUserChanged(callback: ((User) -> Unit)?)
}
