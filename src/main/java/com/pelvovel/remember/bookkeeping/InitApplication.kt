package com.pelvovel.remember.bookkeeping

import android.app.Application
import com.pelvovel.remember.bookkeeping.startup.StartupGuard

/**
 * The app's Application (android:name in the manifest): keeps the instance and starts the
 * startup guard.
 */
class InitApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        StartupGuard.initialize(this)
    }

    companion object {
        private lateinit var instance: InitApplication

        @JvmStatic
        fun getInstance(): InitApplication = instance
    }
}
