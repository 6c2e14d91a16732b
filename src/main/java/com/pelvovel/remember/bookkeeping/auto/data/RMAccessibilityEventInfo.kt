package com.pelvovel.remember.bookkeeping.auto.data

import android.view.accessibility.AccessibilityEvent
import com.pelvovel.remember.bookkeeping.auto.utils.compatGetWindowChanged

/**
 * A -1 or null default marks a field the caller did not supply.
 */
data class RMAccessibilityEventInfo(
    val intervalTime: Long,
    val eventType: Int = -1 ,
    val contentChangeTypes: Int = -1 ,
    val windowChanges: Int = -1 ,
    val className: String? = null ,
    val packageName: String? = null ,
    val eventTime: Long
)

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
