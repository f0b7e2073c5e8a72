package com.eltenix.analytics.external.abtest

/**
 * The app's listener for remote config: onReceived when the config load ends, onPrepareToChange
 * before the config values change, onChanged once they have changed or the change failed.
 */
interface DTDRemoteConfigListener {
    fun onReceived(result: DTDRemoteConfigReceiveResult)
    fun onPrepareToChange()
    /**
     * ex defaults to null, so callers may leave it out and listeners must accept null.
     */
    fun onChanged(result: DTDRemoteConfigChangeResult, ex: Exception? = null)
}
