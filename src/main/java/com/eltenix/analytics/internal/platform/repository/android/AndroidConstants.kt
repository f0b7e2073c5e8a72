package com.eltenix.analytics.internal.platform.repository.android

import android.os.Build
import java.util.TimeZone

/**
 * Values of the device build and the default time zone.
 */
internal class AndroidConstants {
    fun getSystemVersion(): String = Build.VERSION.RELEASE

    fun getManufacturer(): String = Build.MANUFACTURER

    fun getDeviceName(): String = Build.MODEL

    /**
     * The current offset from UTC in minutes, daylight saving included.
     */
    fun getTimeZone(): Int = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / MILLIS_PER_MINUTE

    private companion object {
        /**
         * Example: an offset of UTC+5:30 is 19,800,000 ms, which gives 330 minutes.
         */
        const val MILLIS_PER_MINUTE = 60_000
    }
}
