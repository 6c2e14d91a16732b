/*
 * Holds one MethodChannel and lets callers wait for it. getMethodChannel returns the channel at
 * once if it is set; otherwise it suspends until setup supplies one. Waiting callers sit in
 * listeners until setup notifies them. After uninstall clears the channel, later calls wait again.
 */
package com.pelvovel.remember.bookkeeping.flutter

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class MethodChannelProvider {

    private val listeners = ArrayList<OnMethodChannelListener>()
    private var mMethodChannel: MethodChannel? = null

    fun directGetMethodChannel(): MethodChannel? = mMethodChannel

    suspend fun getMethodChannel(): MethodChannel {
        // Listener registration and the cancellation hook below both run on the main dispatcher.
        return directGetMethodChannel() ?: withContext(Dispatchers.Main) {
            // If 10 000 ms pass with no channel, the wait fails with a timeout, and
            // invokeOnCancellation removes the pending listener.
            withTimeout(10_000) {
                suspendCancellableCoroutine { cont ->
                    val listener = object : OnMethodChannelListener {
                        override fun onMethodChannel(channel: MethodChannel) {
                            listeners.remove(this)
                            cont.resume(channel)
                        }
                    }
                    registerListener(listener)
                    cont.invokeOnCancellation {
                        listeners.remove(listener)
                    }
                }
            }
        }
    }

    internal fun registerListener(listener: OnMethodChannelListener) {
        // A caller registering after setup is answered right away instead of being queued.
        mMethodChannel?.let {
            listener.onMethodChannel(it)
        } ?: listeners.add(listener)
    }

    fun setup(methodChannel: MethodChannel) {
        mMethodChannel = methodChannel
        // Iterates over a copy because each waiter removes itself from listeners while it is being
        // notified.
        listeners.toList().forEach { it.onMethodChannel(methodChannel) }
        methodChannel.setMethodCallHandler(null)
    }

    fun uninstall() {
        mMethodChannel?.setMethodCallHandler(null)
        mMethodChannel = null
    }
}
