/*
 * Keeps the accounting notification in step with the statistics data for as long as the service
 * lives. The observer is bound to the service's own lifecycle, so it stops when the service is
 * destroyed, and onDestroy then cancels the notification. Each emitted value posts the
 * notification again, with MainActivity's class passed along.
 */
package com.pelvovel.remember.bookkeeping.service

import androidx.lifecycle.LifecycleService
import com.pelvovel.remember.bookkeeping.MainActivity
import com.pelvovel.remember.bookkeeping.auto.manager.NotificationManager
import com.pelvovel.remember.bookkeeping.repository.livedata.notificationStatisticsLiveData

/**
 * Started and stopped by AppNotificationBridge. While it runs, the statistics notification shows
 * the current figures and is posted again whenever NotificationStatisticsLiveData changes.
 */
class AppNotificationService : LifecycleService() {

    override fun onCreate() {
        super.onCreate()
        notificationStatisticsLiveData.observe(this) {
            NotificationManager.updateAccountingNotification(this, it, MainActivity::class.java)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        NotificationManager.cancelNotification(this)
    }
}
