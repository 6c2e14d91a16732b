/*
 * Makes the auto-bookkeeping accessibility service a LifecycleOwner by forwarding its callbacks to
 * a ServiceLifecycleDispatcher, always before the super call as the dispatcher's hooks expect.
 */
package com.pelvovel.remember.bookkeeping.service

import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ServiceLifecycleDispatcher
import com.pelvovel.remember.bookkeeping.auto.AutoBookkeepingAccessibilityService

abstract class LifecycleAutoBookkeepingAccessibilityService : AutoBookkeepingAccessibilityService(),
    LifecycleOwner {

    private val dispatcher = ServiceLifecycleDispatcher(this)

    override val lifecycle: Lifecycle
        get() = dispatcher.lifecycle

    override fun onCreate() {
        dispatcher.onServicePreSuperOnCreate()
        // The bind hook posts ON_START, so the lifecycle reaches STARTED here without any bind
        // callback.
        dispatcher.onServicePreSuperOnBind()
        super.onCreate()
    }

    @Deprecated("Deprecated in Java")
    override fun onStart(intent: Intent?, startId: Int) {
        dispatcher.onServicePreSuperOnStart()
        super.onStart(intent, startId)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Posts ON_STOP and ON_DESTROY before the service tears down.
        dispatcher.onServicePreSuperOnDestroy()
        super.onDestroy()
    }
}
