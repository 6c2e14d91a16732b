/*
 * Converts between epoch milliseconds or Date objects and formatted strings with SimpleDateFormat.
 * A new formatter is built on each call, so no formatter state is shared between threads.
 */
package com.pelvovel.remember.bookkeeping.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    fun getStrTime(time: Long, pattern: String = "yyyy-MM-dd"): String {
        // Zero or negative stamps give "" instead of a 1970 date, which pairs with dateToStamp
        // returning 0 on failure.
        if (time <= 0) {
            return ""
        }
        val simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
        return simpleDateFormat.format(Date(time))
    }

    fun getStrTime(time: Date, pattern: String = "yyyy-MM-dd"): String {
        val simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
        return simpleDateFormat.format(time)
    }

    /**
     * The default pattern expects millis after a colon, e.g. "…12:30:05:250". Text in any other
     * shape falls into the catch and returns 0.
     */
    fun dateToStamp(s: String, pattern: String = "yyyy-MM-dd HH:mm:ss:SSS"): Long {
        return try {
            val simpleDateFormat = SimpleDateFormat(pattern)
            val date = simpleDateFormat.parse(s)
            // A null parse result throws here and is caught, so it also yields 0.
            date!!.time
        } catch (e: Exception) {
            0
        }
    }

}
