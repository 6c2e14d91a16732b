/*
 * Pairs a content-change flag value with its constant name.
 */
package com.pelvovel.remember.bookkeeping.auto.data

data class AccessibilityContentChangeType(
    val value: Int,
    val name: String
)
