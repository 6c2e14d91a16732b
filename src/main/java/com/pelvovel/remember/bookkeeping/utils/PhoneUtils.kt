/*
 * Reads the device manufacturer in lowercase and checks it against a small set of brand names.
 */
package com.pelvovel.remember.bookkeeping.utils

import android.os.Build
import java.util.Locale

object PhoneUtils {

    fun getPhoneBrand(): String {
        val brand = Build.MANUFACTURER
        // An empty manufacturer string gives "unknown", so callers never receive "".
        return if (brand.isNotEmpty()) {
            brand.lowercase(Locale.getDefault())
        } else {
            "unknown"
        }
    }

    /**
     * The brand string is already lowercased, so a manufacturer reported as "HUAWEI" matches
     * through "huawei".
     */
    fun isHuaWei(): Boolean {
        val brand = getPhoneBrand()
        return brand.contains("HUAWEI") || brand.contains("OCE") ||
                brand.contains("huawei") || brand.contains("honor")
    }
}
