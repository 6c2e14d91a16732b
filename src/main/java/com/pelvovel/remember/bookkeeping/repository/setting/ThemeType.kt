/*
 * Maps stored integer codes to themes; resolve returns null for any code not listed here.
 */
package com.pelvovel.remember.bookkeeping.repository.setting

enum class ThemeType(val value: Int) {
    FOLLOW_SYSTEM(0),
    LIGHT(1),
    DART(2);

    companion object {
        fun resolve(value: Int): ThemeType? {
            return values().find { it.value == value }
        }
    }
}
