/*
 * Builds an attribution event with code "rf" from optional source, campaign, content, medium, term
 * and in-progress fields, and stamps the creation time once. getJson renders it as a JSON string
 * and toString as an indented text block. Equality and hashing use only the constructor fields, so
 * two events built at different times with the same values compare equal.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONArray
import org.json.JSONObject

internal class AttributionEvent(
    val sessionId: Long? = null,
    val source: String? = null,
    val encryptedSource: String? = null,
    val campaign: String? = null,
    val content: String? = null,
    val medium: String? = null,
    val term: String? = null,
    val inProgress: String? = null
) : Event {
    override val code: String = "rf"
    /**
     * Captured once, when the object is built; getJson and toString both report this value, but
     * equals and hashCode ignore it.
     */
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String {
        val result = JSONObject()
        result.accumulate("code", code)
        result.accumulate("timestamp", timestamp)
        // accumulate on a fresh key acts like put, and put with a null value removes the key, so
        // every null field here is left out of the JSON rather than written as null.
        result.accumulate("sessionId", sessionId)
        result.accumulate("source", source)
        result.accumulate("encrypted_source", encryptedSource)
        result.accumulate("campaign", campaign)
        result.accumulate("content", content)
        result.accumulate("medium", medium)
        result.accumulate("term", term)
        // An empty string is treated like null, so the key is omitted and no empty array is
        // written.
        if (!inProgress.isNullOrEmpty()) {
            // each character of the in-progress string becomes a separate array element
            val inProgressJson = JSONArray()
            inProgress.forEach { inProgressJson.put(it) }
            result.accumulate("inProgress", inProgressJson)
        }
        return result.toString()
    }

    override fun toString(): String {
        val result = StringBuffer()
        result.append("\n\t code: $code\n")
        result.append("\t timestamp: $timestamp\n")
        result.append("\t sessionId: $sessionId\n")
        // sessionId above is printed even when null, while each remaining field gets a line only
        // when set.
        if (source != null) result.append("\t source: $source\n")
        if (encryptedSource != null) result.append("\t encrypted_source: $encryptedSource\n")
        if (campaign != null) result.append("\t campaign: $campaign\n")
        if (content != null) result.append("\t content: $content\n")
        if (medium != null) result.append("\t medium: $medium\n")
        if (term != null) result.append("\t term: $term\n")
        if (!inProgress.isNullOrEmpty()) result.append("\t inProgress: $inProgress\n")
        return result.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttributionEvent) return false

        if (sessionId != other.sessionId) return false
        if (source != other.source) return false
        if (encryptedSource != other.encryptedSource) return false
        if (campaign != other.campaign) return false
        if (content != other.content) return false
        if (medium != other.medium) return false
        if (term != other.term) return false
        if (inProgress != other.inProgress) return false

        return true
    }

    /**
     * Folds the same eight fields that equals compares, in the same order, using 0 for null and 31
     * as the multiplier with wrapping Int arithmetic; an event with every field null hashes to 0.
     */
    override fun hashCode(): Int {
        var hash = sessionId?.hashCode() ?: 0
        hash = 31 * hash + (source?.hashCode() ?: 0)
        hash = 31 * hash + (encryptedSource?.hashCode() ?: 0)
        hash = 31 * hash + (campaign?.hashCode() ?: 0)
        hash = 31 * hash + (content?.hashCode() ?: 0)
        hash = 31 * hash + (medium?.hashCode() ?: 0)
        hash = 31 * hash + (term?.hashCode() ?: 0)
        hash = 31 * hash + (inProgress?.hashCode() ?: 0)
        return hash
    }
}
