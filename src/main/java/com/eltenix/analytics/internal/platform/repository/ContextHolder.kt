/*
 * Keeps the Context that DeviceInfoGateway builds its advertising-id lookup from.
 */
package com.eltenix.analytics.internal.platform.repository

import android.content.Context

internal class ContextHolder(
    val context: Context
)
