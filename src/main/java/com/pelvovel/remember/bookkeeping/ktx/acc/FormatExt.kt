/*
 * A null or blank string or char sequence falls back to a default, which is empty unless one is
 * given.
 */
package com.pelvovel.remember.bookkeeping.ktx.acc

/**
 * 如果为空则重新赋值
 */
fun String?.default(default: String = ""): String =
    if (this.isNullOrBlank()) default else this

fun CharSequence?.default(default: String = ""): String =
    if (this.isNullOrBlank()) default else this.toString()
