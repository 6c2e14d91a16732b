/*
 * Top-level logging helpers forward to one shared AutoBookKeepingLogWriter that initLog creates.
 * Until initLog runs, every call is dropped through the safe call. debugLog and the three-argument
 * infoLog do nothing at all.
 */
package com.pelvovel.remember.bookkeeping.utils

import android.content.Context

var autoBookKeepingLogWriter: AutoBookKeepingLogWriter? = null

// Debug logging is a no-op
inline fun debugLog(tag: ()->String, message: ()->String) {
}

// Info logging with an exception is a no-op
fun infoLog(tag: String, message: String, e: Throwable? = null) {
}

/**
 * A call with just a tag and a message resolves to this overload, because Kotlin prefers the
 * candidate that needs no default arguments. The text is prefixed with the thread name, e.g.
 * "[main] saved".
 */
fun infoLog(tag: String, message: String) {
    val info = "[${Thread.currentThread().name}] $message"
    autoBookKeepingLogWriter?.write(tag, info, "INFO")
}

/**
 * Unlike the two-argument overload, this one adds no thread-name prefix and passes the throwable
 * through to the writer.
 */
inline fun errorLog(tag: ()->String, message: () -> String, e: Throwable? = null) {
    val logTag = tag()
    val error = message()
    autoBookKeepingLogWriter?.write(logTag, error, "ERROR", e)
}

inline fun errorLog(tag: ()->String, message: ()->String) {
    val logTag = tag()
    val error = "[${Thread.currentThread().name}] ${message()}"
    autoBookKeepingLogWriter?.write(logTag, error, "ERROR")
}

@Synchronized
fun initLog(context: Context) {
    if (autoBookKeepingLogWriter == null) {
        autoBookKeepingLogWriter = AutoBookKeepingLogWriter(context.applicationContext)
    }
}
