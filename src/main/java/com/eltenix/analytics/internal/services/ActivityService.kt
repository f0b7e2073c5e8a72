package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.storage.sqlite.SqlContract

/**
 * The session of the active user: its id and foreground/background times live on the users row,
 * whether the app is in the foreground only in memory. A session ends once the app has stayed in
 * the background longer than the configured session timeout.
 */
internal class ActivityService(private val factory: ServicesFactory) : IActivityService {
    /**
     * Kept only in memory, so after a process restart it starts as false, whatever the stored
     * times say.
     */
    private var active = false

    private fun user(): User = factory.userService.getActiveUser()

    private fun save(user: User) = factory.storage.save(SqlContract.USERS, user)

    /**
     * sessionTimeout is in seconds. With background at 1,000,000 ms and a 60 s timeout, now =
     * 1,060,001 is timed out but 1,060,000 is not. A null background time counts as 0, so it
     * always times out.
     */
    private fun timedOut(user: User, now: Long): Boolean =
        now - (user.lastBackgroundTime ?: 0) > factory.storedConfig().sessionTimeout * 1000

    override fun getSessionId(): Long? = user().sessionId

    override fun isActive(): Boolean = active

    override fun startActivity(): Boolean {
        active = true
        val user = user()
        val now = System.currentTimeMillis()
        // A new session's id is its start time in ms.
        val newSession = user.sessionId == null || timedOut(user, now)
        if (newSession) user.sessionId = now
        user.lastForegroundTime = now
        save(user)
        return newSession
    }

    /**
     * Returns the seconds spent in the foreground since startActivity.
     */
    override fun stopActivity(): Long? {
        active = false
        val user = user()
        val now = System.currentTimeMillis()
        user.lastBackgroundTime = now
        save(user)
        // Example: foreground at 10,000 ms and stop at 75,500 ms gives 65 s, because integer
        // division truncates.
        return user.lastForegroundTime?.let { (now - it) / 1000 }
    }

    override fun isValidSession(): Boolean {
        val user = user()
        // While the app is in the foreground, the session never times out.
        return user.sessionId != null && (active || !timedOut(user, System.currentTimeMillis()))
    }

    override fun updateLastBackgroundTime() {
        // Skipped in the background so the moment the app went to the background is not
        // overwritten.
        if (!active) return
        val user = user()
        user.lastBackgroundTime = System.currentTimeMillis()
        save(user)
    }
}
