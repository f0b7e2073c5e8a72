package com.eltenix.analytics.internal.modues.analytics

internal class GetSdkVersionTask(
    private val facade: AnalyticsFacade,
    private val callback: (String) -> Unit
) : () -> Unit {

    override operator fun invoke() {
        val s = facade.service
        if (s == null) {
            // With no service the callback still runs, with an empty string, before the error is
            // logged.
            callback("")
            facade.reportNotInitialized("getSDKVersion")
        } else {
            s.getSdkVersion(callback)
        }
    }
}
