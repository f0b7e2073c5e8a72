/*
 * Session bookkeeping: starting and stopping activity, the session id, its validity and background
 * time.
 */
package com.eltenix.analytics.internal.services

internal interface IActivityService {
    fun getSessionId(): Long?
    fun isActive(): Boolean
    fun startActivity(): Boolean
    fun stopActivity(): Long?
    fun isValidSession(): Boolean
    fun updateLastBackgroundTime()
}
