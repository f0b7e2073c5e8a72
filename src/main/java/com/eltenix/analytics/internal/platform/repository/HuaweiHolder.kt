/*
 * Builds one Huawei instance from the context when the holder is constructed.
 */
package com.eltenix.analytics.internal.platform.repository

import android.content.Context
import com.eltenix.huawei.Huawei

internal class HuaweiHolder(context: Context) {
    val huawei = Huawei(context)
}
