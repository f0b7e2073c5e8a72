package com.eltenix.analytics.internal.domain

/**
 * A stored row of the events table: idKey is its _id.
 */
internal class EventObject(val idKey: Long, val code: String, val json: String)
