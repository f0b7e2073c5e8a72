// Stands in for the analytics backend server, which cannot be had here. It runs in-process on
// loopback (JDK HttpServer, free port) and does the server's work on what it is sent: it keeps the
// reported events, serves the config, experiments and messaging categories a test sets, assigns an
// eltenixId per device, chooses an A/B group for an offer and verifies receipt signatures.
package com.eltenix.analytics.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.Collections

class BackendStub {
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    @Volatile var config = JSONObject()
    @Volatile var experiments = JSONObject("""{"timestamp":0,"abTests":[]}""")
    @Volatile var messagingCategories = JSONObject("""{"pushCategories":{"version":1,"categories":[]}}""")
    /** When set, every offer is refused. */
    @Volatile var refuseOffers = false

    private val requestCounts = Collections.synchronizedMap(mutableMapOf<String, Int>())
    private val requestBodies = Collections.synchronizedMap(mutableMapOf<String, MutableList<JSONObject>>())
    private val failures = Collections.synchronizedMap(mutableMapOf<String, Int>())
    private val reportedEvents = Collections.synchronizedMap(linkedMapOf<String, MutableList<JSONObject>>())
    private val reportedExperiments = Collections.synchronizedList(mutableListOf<JSONObject>())
    private val eltenixIds = Collections.synchronizedMap(mutableMapOf<String, Long>())
    private val firstSeen = Collections.synchronizedMap(mutableMapOf<String, Long>())
    private val userData = Collections.synchronizedMap(mutableMapOf<String, JSONObject>())
    private var nextEltenixId = 1000L

    init {
        listOf(
            REPORT, CONFIG, EXPERIMENTS, MESSAGING, IDENTIFICATION, OFFER, VERIFY
        ).forEach { path -> server.createContext(path) { handle(it, path) } }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    /** The events of all reports from all devices, in arrival order; only those of [code] if given. */
    fun events(code: String? = null): List<JSONObject> = synchronized(reportedEvents) {
        reportedEvents.values.flatten().filter { code == null || it.optString("code") == code }
    }

    /** The events reported for one device id (decoded). */
    fun eventsOf(deviceId: String): List<JSONObject> = synchronized(reportedEvents) { reportedEvents[deviceId].orEmpty().toList() }

    /** The "experiment" objects of the reports that carried one, in arrival order. */
    fun reportExperiments(): List<JSONObject> = synchronized(reportedExperiments) { reportedExperiments.toList() }

    /** The number of requests made to [path], failed ones included. */
    fun requests(path: String): Int = requestCounts[path] ?: 0

    /** The request bodies sent to [path], in order. */
    fun bodies(path: String): List<JSONObject> = synchronized(requestBodies) { requestBodies[path].orEmpty().toList() }

    /** The eltenixId assigned to a device id, if it has been identified. */
    fun eltenixIdOf(deviceId: String): Long? = eltenixIds[deviceId]

    /** Replaces the user data the identification answer carries for a device id. */
    fun setUserData(deviceId: String, data: JSONObject) { userData[deviceId] = data }

    /** Answers [path] with the HTTP error [httpCode] until cleared. */
    fun failWith(path: String, httpCode: Int) { failures[path] = httpCode }

    fun clearFailures() = failures.clear()

    private fun answer(path: String, device: String, body: JSONObject): JSONObject = when (path) {
        REPORT -> report(device, body)
        CONFIG -> config
        EXPERIMENTS -> experiments
        MESSAGING -> messagingCategories
        IDENTIFICATION -> identify(device)
        OFFER -> offer(device, body)
        else -> verify(body)
    }

    private fun handle(exchange: HttpExchange, path: String) {
        try {
            synchronized(requestCounts) { requestCounts[path] = (requestCounts[path] ?: 0) + 1 }
            val failure = failures[path]
            val hasAppId = exchange.requestURI.rawQuery.orEmpty().split('&').any { it.startsWith("appId=") && it.length > 6 }
            val (code, reply) = try {
                when {
                    failure != null -> failure to JSONObject().put("error", "failure set by the test")
                    exchange.requestMethod != "POST" -> 405 to JSONObject().put("error", "POST only")
                    !hasAppId -> 400 to JSONObject().put("error", "appId is missing")
                    else -> {
                        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
                        synchronized(requestBodies) { requestBodies.getOrPut(path) { mutableListOf() }.add(body) }
                        200 to answer(path, deviceId(exchange), body)
                    }
                }
            } catch (e: Exception) {
                400 to JSONObject().put("error", e.toString())
            }
            val bytes = reply.toString().toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        } finally {
            exchange.close()
        }
    }

    private fun deviceId(exchange: HttpExchange): String {
        val header = exchange.requestHeaders.getFirst("DeviceId") ?: return ""
        return String(Base64.getMimeDecoder().decode(header.trim()), Charsets.UTF_8)
    }

    private fun report(device: String, body: JSONObject): JSONObject {
        val events = body.getJSONArray("events")
        synchronized(reportedEvents) {
            val list = reportedEvents.getOrPut(device) { mutableListOf() }
            for (i in 0 until events.length()) list.add(events.getJSONObject(i))
        }
        body.optJSONObject("experiment")?.let { reportedExperiments.add(it) }
        return JSONObject()
    }

    private fun identify(device: String): JSONObject {
        var isNew = false
        val id = synchronized(eltenixIds) {
            eltenixIds.getOrPut(device) {
                isNew = true
                firstSeen[device] = System.currentTimeMillis()
                nextEltenixId++
            }
        }
        val ids = JSONObject().put("eltenixId", id).put("crossPlatformEltenixId", id)
            .put("eltenixIdTimestamp", firstSeen.getValue(device))
        val data = userData[device] ?: JSONObject().put("created", firstSeen.getValue(device)).put("isNewUser", isNew)
        return JSONObject().put("userIdentifications", ids).put("userData", data)
    }

    private fun offer(device: String, body: JSONObject): JSONObject {
        val suitable = body.getJSONArray("suitableExperiments")
        val served = experiments.optJSONArray("abTests") ?: JSONArray()
        val chosen = JSONArray()
        if (!refuseOffers) {
            for (i in 0 until suitable.length()) {
                val id = suitable.getLong(i)
                val experiment = (0 until served.length()).map { served.getJSONObject(it) }
                    .firstOrNull { it.optLong("experimentId") == id } ?: continue
                val groups = sortedSetOf<String>()
                val parameters = experiment.optJSONArray("parameters") ?: JSONArray()
                for (p in 0 until parameters.length()) {
                    parameters.getJSONObject(p).optJSONObject("values")?.keys()?.forEach { groups.add(it) }
                }
                if (groups.isEmpty()) continue
                val group = groups.elementAt(Math.floorMod("$device:$id".hashCode(), groups.size))
                chosen.put(JSONObject().put("id", id).put("group", group))
                break
            }
        }
        return JSONObject().put("experiments", chosen)
    }

    private fun verify(body: JSONObject): JSONObject {
        val receipt = body.getString("receipt")
        val valid = try {
            val key = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.getMimeDecoder().decode(body.getString("publicKey"))))
            Signature.getInstance("SHA1withRSA").run {
                initVerify(key)
                update(receipt.toByteArray(Charsets.UTF_8))
                verify(Base64.getMimeDecoder().decode(body.getString("signature")))
            }
        } catch (e: Exception) {
            false
        }
        if (!valid) return JSONObject().put("status", 1).put("verificationResult", "signature not verified")
        val orderId = try { JSONObject(receipt).optString("orderId") } catch (e: Exception) { "" }
        return JSONObject().put("status", 0).put("verificationResult", orderId.ifEmpty { "verified" })
    }

    companion object {
        const val REPORT = "/v2/analytics/report"
        const val CONFIG = "/v2/analytics/config"
        const val EXPERIMENTS = "/v2/remoteconfig/experiments"
        const val MESSAGING = "/v2/messaging/config"
        const val IDENTIFICATION = "/v2/analytics/identification"
        const val OFFER = "/v2/remoteconfig/offer"
        const val VERIFY = "/v2/verify/payment"
    }
}
