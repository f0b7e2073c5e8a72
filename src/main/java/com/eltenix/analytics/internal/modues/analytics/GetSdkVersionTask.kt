/*
 * Passes the sink's SDK version to the callback. With no sink, the callback gets an empty string
 * and an error is logged.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class GetSdkVersionTask(
    private val facade: AnalyticsFacade,
    private val callback: (String) -> Unit
) : () -> Unit {

    override operator fun invoke() {
        val sink = facade.service
        if (sink == null) {
            callback("")
            facade.reportNotInitialized("getSDKVersion")
        } else {
            sink.getSdkVersion(callback)
        }
    }
}
