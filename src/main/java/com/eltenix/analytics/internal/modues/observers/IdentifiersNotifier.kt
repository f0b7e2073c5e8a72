/*
 * Holds a listener, a ready flag and one stored callback; setCallback replaces the stored callback
 * and, if ready is already true, posts it to the main looper straight away.
 */
package com.eltenix.analytics.internal.modues.observers

import android.os.Handler
import android.os.Looper
import com.eltenix.analytics.external.analytics.DTDIdentifiersListener

internal class IdentifiersNotifier {
    internal var readyCallback: ReadyCallback? = null
    internal var ready: Boolean = false

    private var callback: (() -> Unit)? = null

    internal var listener: DTDIdentifiersListener? = null

    internal fun setCallback(callback: () -> Unit) {
        this.callback = callback
        if (ready) {
            postCallback()
        }
    }

    // Runs the stored callback on the main thread
    private fun postCallback() {
        Handler(Looper.getMainLooper()).post { runCallback(this) }
    }

    companion object {

        private fun runCallback(notifier: IdentifiersNotifier) {
            // Reads the callback when the posted task executes rather than when it was posted, so
            // a replacement set in between is the one invoked, and a null callback runs nothing.
            notifier.callback?.invoke()
        }

    }
}
