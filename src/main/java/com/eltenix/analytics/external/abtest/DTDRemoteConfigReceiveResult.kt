/*
 * The outcome that onReceived reports once a remote config load ends.
 */
package com.eltenix.analytics.external.abtest

enum class DTDRemoteConfigReceiveResult {
    Success,
    Failure
}
