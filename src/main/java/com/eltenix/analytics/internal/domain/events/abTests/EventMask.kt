package com.eltenix.analytics.internal.domain.events.abTests

/**
 * @suppress
 */
internal class EventMask(val idKey: Long, val maskEventKeys: List<String>)
