package com.eltenix.analytics.internal.modues.observers

/**
 * Implemented by the engine: hands the current eltenixId to the identifiers callback.
 */
internal interface ReadyCallback {
    /**
     * Takes no argument: the implementer reads the current eltenixId itself.
     */
    fun notifyEltenixId()
}
