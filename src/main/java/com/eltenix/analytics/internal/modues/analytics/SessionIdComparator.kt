/*
 * Orders users by ascending session id. A null id counts as Long.MAX_VALUE, so those users sort
 * last.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.User

internal class SessionIdComparator : Comparator<User> {
    override fun compare(first: User, second: User): Int =
        compareValues(
            first.sessionId ?: Long.MAX_VALUE,
            second.sessionId ?: Long.MAX_VALUE
        )
}
