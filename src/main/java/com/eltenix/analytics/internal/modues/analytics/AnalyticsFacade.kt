/*
 * Turns public calls into work on the incoming queue and forwards it to an EventSink. The service
 * field stays null until something assigns it, and while it is null the queued blocks only log an
 * error. The task classes in this package read the same field through the facade.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.Resources
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

@Suppress("TooManyFunctions")
class AnalyticsFacade {

    val activityCallbacks = ActivityCallbacks(this)
    internal var service: EventSink? = null

    fun trackVirtualCurrencyPayment(
        purchaseId: String,
        purchaseType: String,
        amount: Int,
        bCurrencies: Map<String, Int>
    ) {
        QueueManager.runIncoming {
            // Read once into a local so that the null check and the send use the same sink.
            val sink = service
            if (sink == null) {
                reportNotInitialized("virtualCurrencyPayment")
            } else {

                // Widens each balance from Int to Long for Resources; an empty input map gives an
                // empty Resources.
                val bCurrenciesUpdated = mutableMapOf<String, Long>().apply {
                    bCurrencies.forEach {
                        put(it.key, it.value.toLong())
                    }
                }

                val payment = ValidatorRules.validateVirtualCurrencyPayment(
                    purchaseId,
                    purchaseType,
                    amount.toLong(),
                    Resources(bCurrenciesUpdated)
                )
                // Sent only when validation returns a payment and the purchase id is not excluded
                // under "vp"; the amount sent is the caller's value widened to Long.
                if (payment != null && !Validator.isExcluded("vp", purchaseId)) {
                    sink.sendVirtualCurrencyPayment(
                        payment.purchaseId,
                        payment.purchaseType,
                        amount.toLong(),
                        payment.boundedResources
                    )
                }
            }

        }
    }

    fun flushEvents() {
        QueueManager.runIncoming {
            service?.sendBufferedEvents() ?: kotlin.run {
                reportNotInitialized("sendBufferedEvents")
            }
        }
    }

    /**
     * Called on the incoming queue after an event was stored: once the stored events reach the
     * configured count, they are sent.
     */
    internal fun onEventAdded() {
        // Does nothing unless the sink is an AnalyticsEngine. For example, with a send count of
        // 10, the tenth stored event triggers a send because the check uses >=.
        val engine = service as? AnalyticsEngine ?: return
        if (engine.eventsService.getEventsCount() >= engine.projectService.getEventsCountToSend()) {
            SendEventsTask(engine)()
        }
    }

    fun reportNotInitialized(method: String) {
        Logger.error("In the $method method an error has occurred: The SDK is not initialized yet!", null)
    }
}
