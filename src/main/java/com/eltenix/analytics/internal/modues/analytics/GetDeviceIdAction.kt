/*
 * Answers a device id query through a callback. The callback is forwarded to the service, or given
 * an empty string when no service exists.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class GetDeviceIdAction(
    private val owner: AnalyticsFacade,
    private val deviceIdCallback: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val sink = owner.service
        if (sink == null) {
            // The callback is called before the report, so a waiting caller is not left without a
            // reply.
            deviceIdCallback("")
            owner.reportNotInitialized("getDeviceId")
            return
        }
        sink.getDeviceId(deviceIdCallback)
    }
}
