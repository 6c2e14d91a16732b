/*
 * A singleton that starts and stops AppNotificationService through explicit intents. Repeated show
 * calls deliver to the one running service and do not create another.
 */
package com.pelvovel.remember.bookkeeping.service

import android.content.Context
import android.content.Intent

class AppNotificationBridge private constructor() {

    private var mService: AppNotificationService? = null


    fun showNotification(context: Context) {
        context.startService(Intent(context, AppNotificationService::class.java))
    }

    fun hideNotification(context: Context) {
        context.stopService(Intent(context, AppNotificationService::class.java))
    }

    companion object {
        val instance: AppNotificationBridge by lazy { AppNotificationBridge() }
    }

}
