/*
 * Maps a theme setting to dark mode: 2 is dark, 0 uses isDarkMode(), and anything else is light.
 */
package com.pelvovel.remember.bookkeeping.ktx

import android.content.Context
import com.torvinor.ui.ktx.isDarkMode

fun Context.checkIsDarkMode(theme: Int) = when (theme) {
    2 -> true
    1 -> false
    0 -> isDarkMode()
    else -> false
}
