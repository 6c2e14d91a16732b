/*
 * Int bit-flag helpers: hasFlag needs every bit of flag set, and updateFlag ORs those bits in or
 * masks them out.
 */
package com.pelvovel.remember.bookkeeping.repository.model

fun Int.hasFlag(flag: Int) = this and flag == flag

fun Int.hasNotFlag(flag: Int) = this and flag != flag

fun Int.updateFlag(flag: Int, enabled: Boolean): Int {
    return if (enabled) {
        this or flag
    } else {
        this and (flag.inv())
    }
}
