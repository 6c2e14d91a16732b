/*
 * Maps stored integer codes to panel UI types; resolve returns null for any code not listed.
 */
package com.pelvovel.remember.bookkeeping.repository.setting

enum class AutoPanelUIType(val value: Int) {
    V2(0),
    V1(1);

    companion object {
        fun resolve(value: Int): AutoPanelUIType? {
            return values().find { it.value == value }
        }
    }
}
