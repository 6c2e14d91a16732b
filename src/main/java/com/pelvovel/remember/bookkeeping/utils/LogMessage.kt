/*
 * Holds one log entry: its tag, text, timestamp, level name and an optional throwable.
 */
package com.pelvovel.remember.bookkeeping.utils

class LogMessage(
    val tag: String,
    val message: String,
    val time: Long,
    val level: String,
    val e: Throwable? = null
) {


}
