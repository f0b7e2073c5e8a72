/*
 * Describes one button by id, activation mode and displayed text.
 */
package com.eltenix.analytics.internal.modues.messaging.objects

internal data class Buttons(var id: String, var activationMode: String, var text: String)
