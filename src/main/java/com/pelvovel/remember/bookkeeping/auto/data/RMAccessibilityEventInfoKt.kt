@file:JvmName("RMAccessibilityEventInfoKt")

package com.pelvovel.remember.bookkeeping.auto.data

import android.view.accessibility.AccessibilityEvent

import com.pelvovel.remember.bookkeeping.auto.utils.compatGetWindowChanged

/**
 * Snapshots the event's fields into an immutable data class; CharSequence fields become String,
 * with null staying null.
 */
fun AccessibilityEvent.asInfo(intervalTime: Long): RMAccessibilityEventInfo {
    return RMAccessibilityEventInfo(
        intervalTime = intervalTime,
        eventType = eventType,
        contentChangeTypes = contentChangeTypes,
        windowChanges = compatGetWindowChanged(this),
        className = className?.toString(),
        packageName = packageName?.toString(),
        eventTime = eventTime
    )
}
