/*
 * Forwards a received Long id to the notifier's listener, skipping null and zero values.
 */
package com.eltenix.analytics.internal.modues.observers

internal class EltenixIdDispatcher(
    private val notifier: IdentifiersNotifier
) : (Long?) -> Unit {
    override fun invoke(id: Long?) {
        if (null != id && 0L != id) {
            notifier.listener?.didReceiveEltenixId(id)
        }
    }
}
