/*
 * A pending request is a Runnable posted to a main-looper Handler. showMenu first cancels any such
 * request, then either runs the block at once or posts it for the rest of the interval.
 */
package com.pelvovel.remember.bookkeeping.manager

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Keeps bookkeeping menus apart: a menu asked for within [interval] ms of the last dismiss is run
 * once that time is up, and only the newest such request is kept. Called on the main thread.
 */
class MenuManager(private val interval: Long) {

    private val handler = Handler(Looper.getMainLooper())
    private var lastDismissAt: Long? = null
    private var pending: Runnable? = null

    fun showMenu(block: () -> Unit) {
        pending?.let { handler.removeCallbacks(it) }
        pending = null
        // With an interval of 1000 and a dismiss at 5000 ms, a request at 5300 waits 5000 + 1000 −
        // 5300 = 700 ms. Before any dismiss, the wait is 0.
        val wait = lastDismissAt?.let { it + interval - SystemClock.elapsedRealtime() } ?: 0L
        if (wait <= 0L) {
            block()
        } else {
            val runnable = Runnable {
                pending = null
                block()
            }
            pending = runnable
            handler.postDelayed(runnable, wait)
        }
    }

    fun onDismissMenu() {
        lastDismissAt = SystemClock.elapsedRealtime()
    }
}
