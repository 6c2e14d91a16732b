/*
 * Formats an integer amount in cents as yuan, e.g. 1234 → "￥12.34".
 */
package com.pelvovel.remember.bookkeeping.utils

object MoneyUtils {
    fun cent2Yuan(cents: Int): String {
        return "￥" + String.format("%.2f", cents / 100.toDouble())
    }
}
