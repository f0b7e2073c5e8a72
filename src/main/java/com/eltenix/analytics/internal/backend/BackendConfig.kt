package com.eltenix.analytics.internal.backend

import org.json.JSONObject

/**
 * Outcome of fetching the analytics config.
 */
internal sealed class BackendConfig

/**
 * The config as the backend sent it. json is kept whole (it is stored in projects.configuration);
 * each value is read from it on access, and an absent key gives the default below. The JSON keys
 * are the property names.
 */
internal data class ConfigEntry(val json: String) : BackendConfig() {
    /**
     * Parsed once, on the first property read. When JsonParser.parseBackendConfig builds the
     * entry, the text has already parsed, so this cannot throw there. Equality and hashing use
     * only the json string.
     */
    private val root: JSONObject by lazy { JSONObject(json) }

    /**
     * Each getter reads root again. A value of the wrong type falls back to the default: "abc" for
     * eventsCountToSend gives 50, while "70" is coerced to 70.
     */
    val userCounting: Boolean get() = root.optBoolean("userCounting", false)
    val eventsCountToSend: Int get() = root.optInt("eventsCountToSend", 50)
    val numberOfCurrencies: Int get() = root.optInt("numberOfCurrencies", 100)

    /** Seconds. */
    val sendingInterval: Long get() = root.optLong("sendingInterval", 60)

    /** Seconds. */
    val aliveInterval: Long get() = root.optLong("aliveInterval", 60)

    /** Seconds. */
    val currencyAccrualInterval: Long get() = root.optLong("currencyAccrualInterval", 60)

    /** Seconds. */
    val backgroundTimeInterval: Long get() = root.optLong("backgroundTimeInterval", 10)

    /** Seconds. */
    val sessionTimeout: Long get() = root.optLong("sessionTimeout", 600)

    val removeUsersData: Boolean get() = root.optBoolean("removeUsersData", false)
    val resetSubscriptionHistory: Boolean get() = root.optBoolean("resetSubscriptionHistory", false)
    val alwaysNeedRequest: Boolean get() = root.optBoolean("alwaysNeedRequest", false)

    /**
     * Event code to excluded parameter names, from `"excluded": {"ce": ["name1"], "di": []}`. An
     * empty list excludes the whole code.
     */
    val excluded: Map<String, List<String>>
        get() {
            // A missing or non-object "excluded" gives an empty map.
            val obj = root.optJSONObject("excluded") ?: return emptyMap()
            return obj.keys().asSequence().associateWith { code ->
                val names = obj.optJSONArray(code)
                // A code mapped to something other than an array also gets an empty list, which
                // excludes the whole code.
                if (names == null) emptyList()
                else (0 until names.length()).map { names.getString(it) }
            }
        }
}

/**
 * The answer could not be used as a config.
 */
internal object ConfigErr : BackendConfig()

/**
 * No config came: no connection, a read error or an HTTP error.
 */
internal object ConfigNoConnection : BackendConfig()
