package com.eltenix.analytics.internal.platform.repository.android

import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Locale
import kotlin.math.sqrt

/**
 * Device values that need a context: ids, locale, network and screen.
 */
internal class AndroidContextApi(private val context: Context) {

    /**
     * The Android id (Settings.Secure.ANDROID_ID).
     */
    fun getDeviceId(): String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * Only the language code, such as "en", without the country.
     */
    fun getLang(): String = Locale.getDefault().language

    /**
     * The hardware address of wlan0 as "AA:BB:...", or null when the system does not show it.
     */
    fun getLocalMacAddress(): String? =
        try {
            // getNetworkInterfaces may return null, and wlan0 may have no hardware address; either
            // case gives null. Each byte becomes two hex digits, so 0x0A, 0xFF gives "0A:FF".
            NetworkInterface.getNetworkInterfaces()?.toList()
                ?.firstOrNull { it.name.equals("wlan0", ignoreCase = true) }
                ?.hardwareAddress
                ?.joinToString(":") { "%02X".format(it) }
        } catch (e: SocketException) {
            null
        }

    /**
     * The mobile network operator's name, or null when there is none.
     */
    fun getCarrierName(): String? {
        // The safe cast gives null when the service is missing, so the method then returns null.
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // An empty operator name is reported as null, not "".
        return telephony?.networkOperatorName?.takeIf { it.isNotEmpty() }
    }

    /**
     * The system HTTP user agent, or null if the property is unset.
     */
    fun getUserAgent(): String? = System.getProperty("http.agent")

    fun getDensityDpi(): Int = context.resources.displayMetrics.densityDpi

    /**
     * The screen diagonal in inches, from the full display size and its physical dpi.
     */
    fun getDisplaySize(): Double {
        val metrics = realMetrics()
        // Pixels divided by physical dpi give inches per side. Example: 1080 px and 2340 px at 400
        // dpi give 2.7 and 5.85 in, so a diagonal of about 6.44 in.
        val width = metrics.widthPixels / metrics.xdpi.toDouble()
        val height = metrics.heightPixels / metrics.ydpi.toDouble()
        return sqrt(width * width + height * height)
    }

    /**
     * The full display size in pixels, "WxH".
     */
    fun getResolution(): String {
        val metrics = realMetrics()
        return "${metrics.widthPixels}x${metrics.heightPixels}"
    }

    private fun realMetrics(): DisplayMetrics {
        val metrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getRealMetrics(metrics)
        return metrics
    }
}
