package com.eltenix.analytics.internal.modues.analytics

internal class GetObfuscatedAccountIdAction(
    private val owner: AnalyticsFacade,
    private val accountIdCallback: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val sink = owner.service
        if (sink == null) {
            // The caller still receives a value before the not-initialized report is made.
            accountIdCallback("")
            owner.reportNotInitialized("getObfuscatedAccountId")
            return
        }
        sink.getObfuscatedAccountId(accountIdCallback)
    }
}
