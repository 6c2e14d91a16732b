/*
 * Acts as one shared link to the SelectToSpeakService: the service reports its status and itself
 * through notifyServiceStatus, and callers pause, resume, stop, retheme or refresh it through the
 * bridge. Pause and resume set the status before calling the service, so listeners hear of the
 * change first.
 */
package com.pelvovel.remember.bookkeeping.service

import com.google.android.accessibility.selecttospeak.SelectToSpeakService

class RMAutoBookkeepingBridge private constructor() {

    companion object {
        const val STATUS_INVALIDATE = 0
        const val STATUS_ATTACH = 1
        const val STATUS_RUNNING = 2
        const val STATUS_PAUSED = 3
        const val STATUS_INTERRUPT = 4

        val instance: RMAutoBookkeepingBridge by lazy {
            RMAutoBookkeepingBridge()
        }
    }

    private var mService: SelectToSpeakService? = null
    var status: Int = STATUS_INVALIDATE
        private set(value) {
            // Listeners fire only on an actual change, so repeating a status notifies nobody.
            if (field != value) {
                field = value
                onStatusChangedListeners.forEach {
                    it.invoke(value)
                }
            }
        }

    private val onStatusChangedListeners = arrayListOf<(Int) -> Unit>()
    fun registerStatusChangedListener(listener: (Int) -> Unit) {
        // Registering the same lambda twice is ignored, so it is called once per change.
        if (!onStatusChangedListeners.contains(listener)) {
            onStatusChangedListeners.add(listener)
        }
    }

    fun unregisterStatusChangedListener(listener: (Int) -> Unit) {
        onStatusChangedListeners.remove(listener)
    }

    fun notifyServiceStatus(status: Int, service: SelectToSpeakService?) {
        this.status = status
        this.mService = service
    }

    fun pause() {
        if (status == STATUS_RUNNING) {
            status = STATUS_PAUSED
            mService?.pause()
        }
    }

    fun resume() {
        if (status == STATUS_PAUSED) {
            status = STATUS_RUNNING
            mService?.resume()
        }
    }

    /**
     * Status is left as is until the service reports back through notifyServiceStatus.
     */
    fun stop() {
        mService?.stop()
    }

    var theme: Int = 0

    fun updateTheme(theme: Int) {
        this.theme = theme
        mService?.updateTheme(theme)
    }

    fun notifyDataChanged(flags: Int) {
        mService?.notifyDataChanged(flags)
    }
}
