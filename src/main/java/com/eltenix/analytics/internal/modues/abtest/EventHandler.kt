/*
 * Callback that passes every event to AbTestModule.onEventReceived unchanged.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.domain.EventObject

internal class EventHandler(private val module: AbTestModule) : (EventObject) -> Unit {
    override fun invoke(event: EventObject) {
        module.onEventReceived(event)
    }
}
