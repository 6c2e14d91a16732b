/*
 * Single-method callback that receives a MethodChannel once the provider has one.
 */
package com.pelvovel.remember.bookkeeping.flutter

import io.flutter.plugin.common.MethodChannel

fun interface OnMethodChannelListener {
    fun onMethodChannel(channel: MethodChannel)
}
