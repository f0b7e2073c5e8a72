package com.eltenix.analytics.internal.platform.repository.utils

import android.os.Build
import java.util.UUID

/**
 * A device id that needs no context: a name-based UUID over the build fields, so the same device
 * model and build always give the same id.
 */
internal class ElteNixUdid {
    fun getUdid(): String {
        // Joined with "|" so that fields such as "ab","c" and "a","bc" give different ids.
        val source = listOf(
            Build.BOARD,
            Build.BRAND,
            Build.DEVICE,
            Build.HARDWARE,
            Build.MANUFACTURER,
            Build.MODEL,
            Build.PRODUCT
        ).joinToString("|")
        // nameUUIDFromBytes gives an MD5-based version 3 UUID; toByteArray uses UTF-8.
        return UUID.nameUUIDFromBytes(source.toByteArray()).toString()
    }
}
