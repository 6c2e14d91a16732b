package com.torvinor.ui.ktx

import android.content.Context
import android.content.res.Configuration

/**
 * True when the system's night mode is on.
 */
fun Context.isDarkMode(): Boolean =
    resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
