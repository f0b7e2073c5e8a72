package com.eltenix.analytics.internal.modues.observers

import com.eltenix.analytics.external.analytics.DTDIdentifiersListener

internal class ListenerUpdateAction(
    private val notifier: IdentifiersNotifier,
    private val listener: DTDIdentifiersListener
) : () -> Unit {
    override fun invoke() {
        notifier.listener = listener
        // The listener is assigned before notifyEltenixId runs, so it is already in place then.
        if (null != notifier.readyCallback) {
            notifier.readyCallback?.notifyEltenixId()
        }
    }
}
