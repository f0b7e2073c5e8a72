/*
 * Checks arguments before events are built. Strings go through isName, limited to MAX_NAME_LENGTH,
 * or isText with a given limit. Numbers go through isPositive, isAmount or Validator.inInterval.
 * The first failed required check ends the method with null. Resource maps, custom event
 * parameters and referrer values are filtered entry by entry instead of failing the call. The two
 * progression validators write their results back into the parameters object the caller passed.
 * The Valid data classes and PaymentData carry the accepted values back.
 */
package com.eltenix.analytics.internal.validator

import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDSocialNetwork
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.domain.events.Resources
import com.eltenix.analytics.internal.logger.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * Checks the arguments of the public analytics calls. A rejecting check logs why and returns null;
 * bad entries of maps are dropped with a warning and over-long maps are cut to their limit.
 */
internal object ValidatorRules {
    /** Names: events, currencies, sources, networks, purchase ids and types, resource names, keys. */
    const val MAX_NAME_LENGTH = 72
    /** Free text: custom event string values, ids of users, products and orders, post reasons. */
    const val MAX_STRING_LENGTH = 255
    /**
     * This limit counts only entries that passed the other checks, so the 20 kept are the first 20
     * valid ones in the map's iteration order.
     */
    const val MAX_CUSTOM_EVENT_PARAMS = 20
    /**
     * The same rule applies to resources: boundResources keeps the first 100 valid entries.
     */
    const val MAX_RESOURCES = 100
    const val MIN_LEVEL = 1
    /**
     * A level of Int.MAX_VALUE fails the levelUp check, while a tutorial step of Int.MAX_VALUE
     * passes.
     */
    const val MAX_LEVEL = Int.MAX_VALUE - 1
    /**
     * Step 0 passes, while level 0 fails because MIN_LEVEL is 1.
     */
    const val MIN_TUTORIAL_STEP = 0
    const val MAX_TUTORIAL_STEP = Int.MAX_VALUE

    /**
     * boundedResources holds a fresh map with only the entries boundResources kept.
     */
    data class ValidVirtualCurrencyPayment(
        val purchaseId: String,
        val purchaseType: String,
        val boundedResources: Resources
    )

    data class ValidCurrencyAccrual(val currencyName: String, val amount: Long, val source: String)

    data class ValidCustomEvent(val name: String, val params: Map<String, Any>)

    data class ValidFinishProgression(val eventName: String, val parameters: DTDFinishProgressionEventParameters)

    data class ValidReplaceUserId(val previousUserId: String, val userId: String)

    /**
     * It only logs; nothing is returned or thrown.
     */
    fun notifyThatMethodExecutionWasCanceled(methodName: String) {
        Logger.error("The $methodName method execution was canceled")
    }

    fun validateVirtualCurrencyPayment(
        purchaseId: String,
        purchaseType: String,
        amount: Long,
        resources: Resources
    ): ValidVirtualCurrencyPayment? {
        val method = "virtualCurrencyPayment"
        // amount must be at least 1, while boundResources accepts a resource amount of 0.
        if (!isName(method, "purchaseId", purchaseId) || !isName(method, "purchaseType", purchaseType) ||
            !isPositive(method, "amount", amount)
        ) return null
        // Bad entries are dropped rather than failing the call. If none is left, for example when
        // the only name is blank, the payment is rejected.
        val bounded = boundResources(method, "resources", resources.resource)
        if (bounded.isEmpty()) {
            logError(method, "resources has no valid entry")
            return null
        }
        return ValidVirtualCurrencyPayment(purchaseId, purchaseType, Resources(bounded))
    }

    fun validateAdImpression(
        network: String,
        revenue: Double,
        unit: String,
        placement: String
    ): ValidateAdImpressionData? {
        val method = "adImpression"
        // isAmount lets a revenue of 0 pass, but NaN, infinities and negative values fail.
        if (!isName(method, "network", network) || !isName(method, "unit", unit) ||
            !isName(method, "placement", placement) || !isAmount(method, "revenue", revenue)
        ) return null
        return ValidateAdImpressionData(network, revenue, placement, unit)
    }

    fun validateCurrencyAccrual(currencyName: String, amount: Long, source: String): ValidCurrencyAccrual? {
        val method = "currencyAccrual"
        // Both strings are names of at most 72 characters, and an amount of 0 or less fails.
        if (!isName(method, "currencyName", currencyName) || !isName(method, "source", source) ||
            !isPositive(method, "amount", amount)
        ) return null
        return ValidCurrencyAccrual(currencyName, amount, source)
    }

    /**
     * eventName only labels the log lines.
     */
    fun validateCurrencyPayment(
        eventName: String,
        productId: String,
        price: Double,
        currencyCode: String,
        orderId: String
    ): PaymentData? {
        // productId and orderId are free text of up to 255 characters. currencyCode only gets the
        // name length check of up to 72, with no check of its content.
        if (!isText(eventName, "productId", productId, MAX_STRING_LENGTH) ||
            !isAmount(eventName, "price", price) || !isName(eventName, "currencyCode", currencyCode) ||
            !isText(eventName, "orderId", orderId, MAX_STRING_LENGTH)
        ) return null
        return PaymentData(productId, price, currencyCode, orderId)
    }

    fun validateCurrentBalance(balance: Resources): Resources? {
        // If no entry is left after the dropping, the whole balance is rejected.
        val bounded = boundResources("currentBalance", "balance", balance.resource)
        if (bounded.isEmpty()) {
            logError("currentBalance", "balance has no valid entry")
            return null
        }
        return Resources(bounded)
    }

    /**
     * Keeps the parameters whose key is a valid name and whose value is a string of at most
     * MAX_STRING_LENGTH characters, a finite number or a boolean, at most MAX_CUSTOM_EVENT_PARAMS.
     */
    fun validateCustomEvent(eventName: String, params: Map<String, Any>): ValidCustomEvent? {
        val method = "customEvent"
        if (!isName(method, "eventName", eventName)) return null
        // A LinkedHashMap keeps the caller's iteration order, and that order decides which 20
        // parameters are kept.
        val valid = LinkedHashMap<String, Any>()
        // The checks run as key, then value, then count, so an invalid entry never uses up a slot.
        // With 25 entries where only the 3rd has a blank key, entries 1, 2 and 4 to 21 are kept
        // and 22 to 25 are dropped.
        params.forEach { (key, value) ->
            val validValue = when (value) {
                is String -> value.length <= MAX_STRING_LENGTH
                is Double -> value.isFinite()
                is Float -> value.isFinite()
                is Number, is Boolean -> true
                else -> false
            }
            when {
                key.isBlank() || key.length > MAX_NAME_LENGTH ->
                    logWarning(method, "the parameter key '$key' must be 1 to $MAX_NAME_LENGTH characters; dropped")
                !validValue ->
                    logWarning(method, "the value of the parameter '$key' is not a string of at most " +
                        "$MAX_STRING_LENGTH characters, a finite number or a boolean; dropped")
                valid.size >= MAX_CUSTOM_EVENT_PARAMS ->
                    logWarning(method, "more than $MAX_CUSTOM_EVENT_PARAMS parameters; '$key' dropped")
                else -> valid[key] = value
            }
        }
        // An event whose parameters were all dropped is still accepted, with an empty map.
        return ValidCustomEvent(eventName, valid)
    }

    /**
     * An invalid source is dropped (set to null); the given parameters object is changed and returned.
     */
    fun validateStartProgressionEvent(
        eventName: String,
        parameters: DTDStartProgressionEventParameters
    ): DTDStartProgressionEventParameters? {
        val method = "startProgressionEvent"
        if (!isName(method, "eventName", eventName)) return null
        // Copying the property into a local val lets the smart cast to non-null hold for the
        // checks below.
        val source = parameters.source
        if (source != null && (source.isBlank() || source.length > MAX_NAME_LENGTH)) {
            logWarning(method, "the source must be 1 to $MAX_NAME_LENGTH characters; dropped")
            // Only the source is cleared; the event itself still passes.
            parameters.source = null
        }
        return parameters
    }

    /**
     * Bounds spent and earned in the given parameters object, which is changed and returned.
     */
    fun validateFinishProgressionEvent(
        eventName: String,
        parameters: DTDFinishProgressionEventParameters
    ): ValidFinishProgression? {
        val method = "finishProgressionEvent"
        // Only eventName can reject the event. spent and earned are filtered in place and may end
        // up empty.
        if (!isName(method, "eventName", eventName)) return null
        parameters.spent = boundResources(method, "spent", parameters.spent)
        parameters.earned = boundResources(method, "earned", parameters.earned)
        return ValidFinishProgression(eventName, parameters)
    }

    /**
     * The network's value gets the plain name check; the result is null when it is blank or over
     * 72 characters.
     */
    fun validateSocialNetworkConnect(network: DTDSocialNetwork): String? =
        network.value.takeIf { isName("socialNetworkConnect", "socialNetwork", it) }

    fun validateSocialNetworkPost(network: DTDSocialNetwork, reason: String): SocialNetworkPostData? {
        val method = "socialNetworkPost"
        if (!isName(method, "socialNetwork", network.value) ||
            !isText(method, "reason", reason, MAX_STRING_LENGTH)
        ) return null
        return SocialNetworkPostData(network.value, reason)
    }

    /**
     * Every receipt must be a JSON object, or none is accepted.
     */
    fun validateSubscriptionHistory(receipts: List<String>): List<JSONObject>? =
        try {
            // map stops at the first receipt that fails to parse, and the JSONException turns the
            // whole result into null. An empty list gives an empty list, not null.
            receipts.map { JSONObject(it) }
        } catch (e: JSONException) {
            logError("subscriptionHistory", "a receipt is not a JSON object: ${e.message}")
            null
        }

    fun validateTutorial(step: Int): Int? =
        step.takeIf {
            // Since the upper bound is Int.MAX_VALUE, only a negative step can fail.
            Validator.inInterval("tutorial", "The step argument value", it, MIN_TUTORIAL_STEP, MAX_TUTORIAL_STEP)
        }

    fun validateLevelUp(level: Int, resources: Resources): Resources? {
        if (!Validator.inInterval("levelUp", "The level argument value", level, MIN_LEVEL, MAX_LEVEL)) return null
        // Unlike the payment and balance checks, a result that is empty after dropping is
        // accepted.
        return Resources(boundResources("levelUp", "balance", resources.resource))
    }

    /**
     * Drops blank and over-long values; rejects a referrer with nothing left.
     */
    fun validateReferrer(referrer: Map<DTDReferralProperty, String>): Map<DTDReferralProperty, String>? {
        val method = "referrer"
        // Each dropped value logs its own property. Blank values fail as well as values over 255
        // characters.
        val valid = referrer.filter { (property, value) ->
            val ok = value.isNotBlank() && value.length <= MAX_STRING_LENGTH
            if (!ok) logWarning(method, "the value of $property must be 1 to $MAX_STRING_LENGTH characters; dropped")
            ok
        }
        if (valid.isEmpty()) {
            logError(method, "the referrer has no valid value")
            return null
        }
        return valid
    }

    /**
     * methodName only labels the logs. Both ids must be non-blank and at most 255 characters, and
     * two equal ids pass.
     */
    fun validateReplaceUserId(methodName: String, prev: String, new: String): ValidReplaceUserId? {
        if (!isText(methodName, "fromUserId", prev, MAX_STRING_LENGTH) ||
            !isText(methodName, "toUserId", new, MAX_STRING_LENGTH)
        ) return null
        return ValidReplaceUserId(prev, new)
    }

    /**
     * An empty userId is accepted: it selects the default user.
     */
    fun validateUserId(methodName: String, userId: String?): String? {
        // Only null and length are checked here, not blankness, so an empty or whitespace id
        // passes, unlike with isText.
        if (userId == null) {
            logError(methodName, "the userId is null")
            return null
        }
        // An id of 255 characters passes and one of 256 fails.
        if (userId.length > MAX_STRING_LENGTH) {
            logError(methodName, "the userId is longer than $MAX_STRING_LENGTH characters")
            return null
        }
        return userId
    }

    /**
     * Keeps the entries with a valid name and an amount of 0 or more, at most MAX_RESOURCES of them,
     * in the given order.
     */
    private fun boundResources(
        methodName: String,
        argumentName: String,
        resources: Map<String, Long>
    ): MutableMap<String, Long> {
        // The result is a new map in the caller's order; the caller's map is only read.
        val result = LinkedHashMap<String, Long>()
        resources.forEach { (name, amount) ->
            when {
                // The checks run as name, then sign, then count, so dropped entries do not use up
                // any of the 100 slots.
                name.isBlank() || name.length > MAX_NAME_LENGTH ->
                    logWarning(methodName, "$argumentName: the name '$name' must be 1 to $MAX_NAME_LENGTH characters; dropped")
                // An amount of 0 is kept; only negative amounts are dropped.
                amount < 0 ->
                    logWarning(methodName, "$argumentName: the amount of '$name' is negative; dropped")
                result.size >= MAX_RESOURCES ->
                    logWarning(methodName, "$argumentName: more than $MAX_RESOURCES entries; '$name' dropped")
                else -> result[name] = amount
            }
        }
        return result
    }

    private fun isName(methodName: String, argumentName: String, value: String): Boolean =
        isText(methodName, argumentName, value, MAX_NAME_LENGTH)

    private fun isText(methodName: String, argumentName: String, value: String, maxLength: Int): Boolean {
        // isBlank covers empty and whitespace-only strings. length counts UTF-16 chars, so a
        // character outside the Basic Multilingual Plane counts as two.
        if (value.isBlank() || value.length > maxLength) {
            logError(methodName, "$argumentName must be 1 to $maxLength characters and not blank")
            return false
        }
        return true
    }

    private fun isPositive(methodName: String, argumentName: String, value: Long): Boolean {
        // 0 fails, so the value must be at least 1.
        if (value <= 0) {
            logError(methodName, "$argumentName [$value] must be greater than 0")
            return false
        }
        return true
    }

    private fun isAmount(methodName: String, argumentName: String, value: Double): Boolean {
        // The isFinite test is needed because NaN < 0 is false, so without it NaN would pass. It
        // also rejects both infinities.
        if (!value.isFinite() || value < 0) {
            logError(methodName, "$argumentName [$value] must be a finite number of 0 or more")
            return false
        }
        return true
    }

    /**
     * Error logs mark calls that are rejected, and logWarning below marks entries or fields that
     * are dropped.
     */
    private fun logError(methodName: String, reason: String) {
        Logger.error("In the $methodName method an error has occurred: $reason")
    }

    private fun logWarning(methodName: String, reason: String) {
        Logger.warning("In the $methodName method: $reason")
    }
}
