/*
 * The outcome that onChanged reports after the remote config values change.
 */
package com.eltenix.analytics.external.abtest

enum class DTDRemoteConfigChangeResult {
    Success,
    Failure
}
