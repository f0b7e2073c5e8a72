/*
 * Defines the operations the analytics action classes call once a service exists. Send methods
 * take values that have already been validated, such as PaymentData, Resources, or JSON receipts.
 * Most queries return their answer through a callback, and the action classes hand their own
 * callbacks straight to these methods. getLevel is the one synchronous query.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.domain.events.Resources
import com.eltenix.analytics.internal.domain.events.correncyPayment.CurrencyPaymentType
import com.eltenix.analytics.internal.validator.PaymentData
import com.eltenix.analytics.internal.validator.SocialNetworkPostData
import com.eltenix.analytics.internal.validator.ValidateAdImpressionData
import org.json.JSONObject

/**
 * The facade exposes this as its service. Each action treats a null service as not initialized.
 */
internal interface EventSink {
    fun startActivity()

    fun stopActivity()

    fun setTrackingAvailability(trackingAvailable: Boolean)

    fun setLevel(level: Int)

    /**
     * Returns the level directly, unlike the callback-based getCurrentLevel.
     */
    fun getLevel(): Int

    /**
     * GetCurrentLevelAction forwards its callback here. When there is no service, that action
     * supplies 0 itself.
     */
    fun getCurrentLevel(callback: (Int) -> Unit)

    fun setUserId(userId: String)

    fun sendCurrentBalance(balances: Resources)

    fun sendLevelEvent(level: Int, event: Resources)

    /**
     * Records a virtual-currency purchase: its amount and the resources spent.
     */
    fun sendVirtualCurrencyPayment(purchaseId: String, purchaseType: String, amount: Long, resources: Resources)

    /**
     * Sends whatever this sink has buffered. No action in this package calls it.
     */
    fun sendBufferedEvents()

    fun getUserId(callback: (String) -> Unit)

    fun isRestoreHistoryRequired(callback: (Boolean) -> Unit)

    fun sendReferralProperties(properties: Map<DTDReferralProperty, String>)

    fun getSdkVersion(callback: (String) -> Unit)

    fun getTrackingAvailability(callback: (Boolean) -> Unit)

    fun getObfuscatedAccountId(callback: (String) -> Unit)

    /**
     * GetDeviceIdAction forwards its callback here and uses the same empty-string substitute when
     * there is no service.
     */
    fun getDeviceId(callback: (String) -> Unit)

    fun sendSocialNetworkConnect(socialNetwork: String)

    fun replaceUserId(fromUserId: String, toUserId: String)

    /**
     * CustomEventAction passes the validated event's name and parameters.
     */
    fun sendCustomEvent(eventName: String, params: Map<String, Any>)

    /**
     * SubscriptionHistoryAction passes receipts already turned into JSON objects by validation.
     */
    fun sendSubscriptionHistory(receipts: List<JSONObject>)

    fun sendStartProgressionEvent(eventName: String, parameters: DTDStartProgressionEventParameters)

    fun sendFinishProgressionEvent(eventName: String, parameters: DTDFinishProgressionEventParameters)

    /**
     * One method serves both payment kinds; paymentType tells them apart.
     */
    fun sendPayment(data: PaymentData, paymentType: CurrencyPaymentType)

    fun sendSocialNetworkPost(data: SocialNetworkPostData)

    /**
     * CurrencyAccrualAction supplies a validated name and source, the amount widened to Long, and
     * the accrual type unchanged.
     */
    fun sendCurrencyAccrual(
        currencyName: String,
        amount: Long,
        source: String,
        accrualType: DTDAccrualType,
    )

    /**
     * This receives the whole validated ad impression object rather than separate fields.
     */
    fun sendAdImpression(data: ValidateAdImpressionData)

    fun sendTutorial(tutorialStep: Int)
}
