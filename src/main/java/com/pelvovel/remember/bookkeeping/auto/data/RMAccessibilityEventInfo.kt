package com.pelvovel.remember.bookkeeping.auto.data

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
