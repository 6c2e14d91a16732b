/*
 * Returns an event's window-change flags where the platform provides them, so callers on any API
 * level get an Int.
 */
package com.pelvovel.remember.bookkeeping.auto.utils

import android.os.Build
import android.view.accessibility.AccessibilityEvent

/**
 * getWindowChanges exists from API 28; older systems give -1, the "not supplied" value of
 * RMAccessibilityEventInfo.
 */
fun compatGetWindowChanged(event: AccessibilityEvent): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) event.windowChanges else -1
}
