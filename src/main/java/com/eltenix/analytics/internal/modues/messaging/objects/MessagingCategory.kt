/*
 * A category by id with the list of buttons it offers.
 */
package com.eltenix.analytics.internal.modues.messaging.objects

internal data class MessagingCategory(var id: String, var buttons: List<Buttons>)
