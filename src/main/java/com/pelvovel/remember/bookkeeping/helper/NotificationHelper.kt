/*
 * Keeps one ongoing foreground notification for AutoBookkeepingService, with all of its state held
 * in this singleton. startForegroundWithNotification must run first, because it stores the service
 * that stopAnalysis and startAnalysis later read. Each of those calls builds a fresh notification
 * through createForegroundNotification, whose button labels depend on isStartService. It then
 * reposts that notification under the same NOTIFICATION_ID through startForeground, so the shown
 * notification is replaced and not duplicated. The latest builder and both button PendingIntents
 * stay in fields so other callers can reach them.
 */
package com.pelvovel.remember.bookkeeping.helper

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.pelvovel.remember.bookkeeping.MainActivity
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.service.AutoBookkeepingService

@SuppressLint("StaticFieldLeak")
object NotificationHelper {
    /**
     * Set as the Intent action of the button PendingIntents, so MainActivity can tell which button
     * was tapped.
     */
    const val ACTION_STOP_AUTO = "stop_auto_bookkeeping"
    const val ACTION_ADD_BILL = "add_bill"
    const val ACTION_TEMPLATE = "template"
    /**
     * Used by both notify and startForeground, so every repost replaces the same notification.
     */
    private const val NOTIFICATION_ID = 1111
    /**
     * Set by startForegroundWithNotification; stopAnalysis and startAnalysis throw
     * UninitializedPropertyAccessException if they run before it.
     */
    lateinit var service: AutoBookkeepingService

    private const val notificationChannelId = "notification_channel_id_01"
    /**
     * Picks the first button's label: pause while true, start while false. Both labels fire
     * stopPendingIntent.
     */
    var isStartService: Boolean = true
    /**
     * The latest builder made by createForegroundNotification, which closeNotification reads.
     */
    var builder: NotificationCompat.Builder? = null
    var notificationManager: NotificationManager? = null
    /**
     * Both PendingIntents are reassigned on every notification build.
     */
    lateinit var stopPendingIntent: PendingIntent
    lateinit var addBillPendingIntent: PendingIntent

    fun startForegroundWithNotification(service: AutoBookkeepingService) {
        this.service = service
        // Notification channels exist only from Android 8 (O), so older versions skip channel
        // setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(service)
        }
        /**创建Notification*/
        val notification = createForegroundNotification(service)

        /**显示通知*/if (notificationManager == null) {
            // Runs only while the field is still null, so the first call that finds it unset posts
            // here and later calls skip the post.
            notificationManager =
                service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager?.notify(NOTIFICATION_ID, notification)
        }
    }

    /**
     * 创建 NotificationChannel
     *
     * @param service XXXService
     * @return 渠道id
     */
    private fun createNotificationChannel(service: AutoBookkeepingService): String {
        val notificationManager =
            service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Both branches return the same id, so callers get it whatever the Android version.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                /**渠道id*/notificationChannelId,
                /**渠道名称*/service.applicationContext.getString(R.string.app_name_store),
                /**渠道的重要性级别*/NotificationManager.IMPORTANCE_LOW
            )
            /**渠道描述*/
            channel.description =
                service.applicationContext.getString(R.string.auto_bookkeeping)
            // Creating a channel whose id already exists updates its name and description instead
            // of adding a second channel.
            notificationManager.createNotificationChannel(channel)
            notificationChannelId
        } else {
            notificationChannelId
        }
    }

    /**创建前台服务需要的Notification*/
    private fun createForegroundNotification(service: AutoBookkeepingService): Notification {
        // Versions before Android 8 ignore the channel id given here.
        val builder = NotificationCompat.Builder(
            service.applicationContext,
            notificationChannelId
        )
            .setSmallIcon(
                /**必写项*/R.mipmap.ic_launcher
            )

        RemoteViews(service.packageName, R.layout.layout_notification)
        builder.setContentTitle(service.getString(R.string.accessibility_service_name))
        // From Android 12 a PendingIntent must state its mutability, and these intents never need
        // changing.
        val flag: Int = PendingIntent.FLAG_IMMUTABLE
        val stopAutoBookkeepingIntent = Intent(service, MainActivity::class.java).apply {
            action = ACTION_STOP_AUTO
            putExtra(notificationChannelId, 0)
        }
        val addBillIntent = Intent(service, MainActivity::class.java).apply {
            action = ACTION_ADD_BILL
            putExtra(notificationChannelId, 0)
        }
        // Both use request code 0, but their different actions keep them as separate
        // PendingIntents; differing extras alone would not.
        stopPendingIntent = PendingIntent.getActivity(service, 0, stopAutoBookkeepingIntent, flag)
        addBillPendingIntent = PendingIntent.getActivity(service, 0, addBillIntent, flag)

        builder.setContentText(service.applicationContext.getString(R.string.auto_bookkeeping))
        // Only the first button's label changes. Example: after stopAnalysis sets false, the
        // buttons read start and add.
        if (isStartService) {
            builder.addAction(
                0,
                service.applicationContext.getString(R.string.auto_bookkeeping_pause),
                stopPendingIntent
            )
            builder.addAction(
                0,
                service.applicationContext.getString(R.string.auto_bookkeeping_add),
                addBillPendingIntent
            )
        } else {
            builder.addAction(
                0,
                service.applicationContext.getString(R.string.auto_bookkeeping_start),
                stopPendingIntent
            )
            builder.addAction(
                0,
                service.applicationContext.getString(R.string.auto_bookkeeping_add),
                addBillPendingIntent
            )
        }


        // Sets the timestamp shown on the notification to the moment of each rebuild.
        builder.setWhen(System.currentTimeMillis())
        // Tapping the body opens MainActivity with no action set, unlike the two buttons.
        val pendingIntent = PendingIntent.getActivity(
            service, 0, Intent(
                service,
                MainActivity::class.java
            ), PendingIntent.FLAG_IMMUTABLE
        )
        builder.setContentIntent(pendingIntent)
        builder.setPriority(NotificationCompat.PRIORITY_LOW)
        /**设置为不可清除的的状态*/
        builder.setOngoing(true)
        // Overwrites the field with this local builder so closeNotification affects the newest
        // one.
        NotificationHelper.builder = builder
        return builder.build()
    }

    /**
     * Switches the first button to its start label and reposts, replacing the notification that
     * has the same id.
     */
    fun stopAnalysis() {
        isStartService = false
        val notification = createForegroundNotification(service)
        // From Android 10 the overload that takes a foreground service type is used, here data
        // sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(
                /** id必须大于0*/
                NOTIFICATION_ID,
                notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            service.startForeground(/** id必须大于0*/NOTIFICATION_ID, notification)
        }

        /**显示通知*/
        if (notificationManager == null) {
            notificationManager =
                service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager?.notify(NOTIFICATION_ID, notification)
        }

    }

    /**
     * Mirrors stopAnalysis, but sets the pause label back.
     */
    fun startAnalysis() {
        isStartService = true
        val notification = createForegroundNotification(service)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(
                /** id必须大于0*/
                NOTIFICATION_ID,
                notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            service.startForeground(/** id必须大于0*/NOTIFICATION_ID, notification)
        }

        /**显示通知*/
        if (notificationManager == null) {
            notificationManager =
                service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager?.notify(NOTIFICATION_ID, notification)
        }
    }

    /**
     * Changes only the stored builder; a notification already posted keeps its settings until it
     * is built and posted again.
     */
    fun closeNotification() {
        builder?.setAutoCancel(true)
    }


}
