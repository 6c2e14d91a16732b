/*
 * Maps stored integer codes to trigger modes; resolve returns null for unknown codes, and callers
 * replace null with a default.
 */
package com.pelvovel.remember.bookkeeping.repository.setting

enum class AutoAnalyzeTriggerMode(val value: Int) {
    ACCESSIBILITY_EVENT(0),
    INTERVAL(1);

    companion object {
        fun resolve(value: Int): AutoAnalyzeTriggerMode? {
            return values().find { it.value == value }
        }
    }
}
