/*
 * Checks that a whole string is an optionally negative integer or decimal, such as "-3.5".
 */
package com.pelvovel.remember.bookkeeping.auto.utils

private val numericRegex = "-?\\d+(\\.\\d+)?".toRegex()

fun String.isNumeric(): Boolean {
    return numericRegex.matches(this)
}
