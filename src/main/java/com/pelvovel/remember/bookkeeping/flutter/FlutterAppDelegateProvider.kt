/*
 * Keeps one lazily created delegate that shares a single MethodChannelProvider. Callers build a
 * channel with createMethodChannel, pass it to setup, and later call uninstall.
 */
package com.pelvovel.remember.bookkeeping.flutter

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

object FlutterAppDelegateProvider {

    private const val CHANNEL = "com.pelvovel.remember.bookkeeping/flutter_app_delegate"
    private val methodChannelProvider = MethodChannelProvider()
    private var instance: FlutterAppDelegate? = null

    /**
     * Only the first call's context is used; every later call returns the cached instance.
     */
    fun getDelegate(context: Context): FlutterAppDelegate {
        return instance ?: FlutterAppDelegateV2Impl(context.applicationContext, methodChannelProvider).also {
            instance = it
        }
    }

    fun setup(methodChannel: MethodChannel) {
        methodChannelProvider.setup(methodChannel)
    }

    fun uninstall() {
        methodChannelProvider.uninstall()
    }

    fun createMethodChannel(messenger: BinaryMessenger): MethodChannel {
        return MethodChannel(messenger, CHANNEL)
    }
}
