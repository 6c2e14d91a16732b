/*
 * Posts and cancels one ongoing, low-priority notification for each handler instance.
 * startForegroundWithNotification registers the channel on Android 8 and later. On its first run
 * it takes an id from a counter that all instances share, then posts under that id.
 * hideNotification cancels the same id. The id stays fixed for the instance, so later posts
 * replace its own notification and leave other handlers' notifications alone.
 */
package com.pelvovel.remember.bookkeeping.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.pelvovel.remember.bookkeeping.MainActivity
import com.pelvovel.remember.bookkeeping.R

import java.util.concurrent.atomic.AtomicInteger

class AppNotificationHandler(private val context: Context) {
    /**
     * Stays -1 until the first post; hideNotification before then cancels -1, which is never
     * posted because the counter starts at 1.
     */
    private var notificationId = -1

    private fun createNotificationChannel(): NotificationChannel {
        val channel = NotificationChannel(
            /**渠道id*/notificationChannelId,
            /**渠道名称*/context.getString(R.string.app_name_store),
            /**渠道的重要性级别*/NotificationManager.IMPORTANCE_LOW
        )
        /**渠道描述*/
        channel.description =
            context.getString(R.string.auto_bookkeeping)
        return channel
    }

    /**
     * 发送通知栏
     */
    fun startForegroundWithNotification() {
        // Returns quietly if the system service is missing or of another type.
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                ?: return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(createNotificationChannel())
        }

        // The id is assigned once. Example: the first handler to post gets 1 and the second gets
        // 2, and reposting keeps each one's id.
        if (notificationId < 0) {
            notificationId = idGenerated.getAndIncrement()
        }
        // Notifying with an existing id replaces that notification instead of adding one.
        notificationManager.notify(notificationId, createForegroundNotification(context))

    }

    /**
     * 取消通知栏
     */
    fun hideNotification() {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                ?: return
        notificationManager.cancel(notificationId)
    }


    /**创建前台服务需要的Notification*/
    private fun createForegroundNotification(context: Context): Notification =
        NotificationCompat.Builder(
            context,
            notificationChannelId
        )
            .setSmallIcon(
                /**必写项*/R.mipmap.ic_launcher
            )
            .setContentTitle(context.getString(R.string.accessibility_service_name))
            .addAction(
                0,
                context.getString(R.string.auto_bookkeeping_add),
                PendingIntent.getActivity(
                    context, 0, Intent(
                        context,
                        MainActivity::class.java
                    ).putExtra("actionType", 1),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            .setContentIntent(
                PendingIntent.getActivity(
                    context, 0, Intent(
                        context,
                        MainActivity::class.java
                    ).putExtra("actionType", 0),
                    PendingIntent.FLAG_MUTABLE
                )
            )
            .setPriority(NotificationCompat.PRIORITY_LOW)
            /**设置为不可清除的的状态*/
            .setOngoing(true).build()

    private companion object {
        // The counter is shared by all instances, and getAndIncrement is atomic, so handlers
        // posting for the first time at the same moment still get distinct ids.
        private val idGenerated = AtomicInteger(1)
        private const val NOTIFICATION_ID = 1111
        private const val notificationChannelId = "notification_channel_id_01"
    }
}
