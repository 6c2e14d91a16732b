/*
 * Runtime exception carrying a string error code, defaulting to FlutterAppCode.UNKNOWN.
 */
package com.pelvovel.remember.bookkeeping.flutter

class FlutterAppException(
    val code: String = FlutterAppCode.UNKNOWN,
    message: String,
    cause: Throwable? = null
) : RuntimeException(message, cause)
