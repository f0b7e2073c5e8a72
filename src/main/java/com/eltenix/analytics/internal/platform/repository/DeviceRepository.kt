/*
 * Groups the three sources that DeviceInfoGateway reads device constants, screen values and the
 * generated udid from.
 */
package com.eltenix.analytics.internal.platform.repository

import com.eltenix.analytics.internal.platform.repository.android.AndroidConstants
import com.eltenix.analytics.internal.platform.repository.android.AndroidContextApi
import com.eltenix.analytics.internal.platform.repository.utils.ElteNixUdid

internal class DeviceRepository(
    val androidConstants: AndroidConstants,
    val androidContextAPI: AndroidContextApi,
    val elteNixUdid: ElteNixUdid
)
