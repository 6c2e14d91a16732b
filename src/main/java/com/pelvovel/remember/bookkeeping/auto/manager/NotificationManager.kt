/*
 * Builds and posts one ongoing accounting notification that shows per-type statistic amounts in
 * yuan, with the book name as its summary. Each call rebuilds it under the fixed ID, so a later
 * call replaces the earlier one, and cancelNotification removes it. Tapping it opens the given
 * activity with ACTION_MAIN, and the "记一笔" action opens it with ACTION_ADD_TRANSACTION, both under
 * the KEY_ACTION_TYPE extra.
 */
package com.pelvovel.remember.bookkeeping.auto.manager

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.pelvovel.remember.bookkeeping.auto.R
import com.pelvovel.remember.bookkeeping.repository.livedata.NotificationVO
import java.math.BigDecimal

object NotificationManager {
    /**
     * Update and cancel both use this ID, so they must share it to act on the same notification.
     */
    private const val NOTIFICATION_ID = 1001
    private const val CHANNEL_ID = "accounting_stats_channel"
    private const val CHANNEL_NAME = "记账统计"
    private const val REQUEST_CODE_LAUNCH = 1
    private const val REQUEST_CODE_TEMPLATE = 2
    private const val REQUEST_CODE_RECORD = 3

    fun updateAccountingNotification(context: Context, data: NotificationVO, clazz: Class<out Activity>) {
        val appContext = context.applicationContext
        val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        // showOnLockScreen sets both the channel's and the notification's lock-screen visibility,
        // and choosing private also attaches the generic public version below.
        val visibility = if (data.showOnLockScreen) {
            Notification.VISIBILITY_PUBLIC
        } else {
            Notification.VISIBILITY_PRIVATE
        }

        // Channels exist only from Android O, and the channel is created on every update before
        // anything is posted to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                android.app.NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "显示统计数据"
                lockscreenVisibility = visibility
            }
            notificationManager.createNotificationChannel(channel)
        }

        // Distinct request codes keep the two PendingIntents apart, because extras are not part of
        // PendingIntent equality; FLAG_UPDATE_CURRENT refreshes their extras.
        val addTransactionIntent = PendingIntent.getActivity(
            appContext,
            REQUEST_CODE_RECORD,
            Intent(appContext, clazz).putExtra(KEY_ACTION_TYPE, ACTION_ADD_TRANSACTION),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val style = NotificationCompat.InboxStyle()
        val title = StringBuilder()
        data.statisticsList.forEach {
            // Entries whose type value is 0 are skipped. Every other entry adds its label, its ￥
            // amount and four spaces, for example "label:￥1.5    ".
            if (it.type.value != 0) {
                title.append("${getStringByName(appContext, it.type.i18n)}:￥${convertFenToYuan(it.value)}").append("    ")
            }
        }

        // A missing book leaves the summary text empty.
        val bookName = data.book?.name ?: ""
        
        val templatePendingIntent = PendingIntent.getActivity(
            appContext,
            REQUEST_CODE_LAUNCH,
            Intent(appContext, clazz).putExtra(KEY_ACTION_TYPE, ACTION_MAIN),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        // Both builders share this one timestamp, and setShowWhen(false) keeps it hidden from
        // view.
        val time = System.currentTimeMillis()
        // Being ongoing keeps the notification from being swiped away, and only-alert-once keeps
        // repeated updates under the same ID silent.
        val notification = NotificationCompat.Builder(appContext, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title.toString())
            .setStyle(style.setSummaryText(bookName))
            .setContentIntent(templatePendingIntent)
            .addAction(
                NotificationCompat.Action.Builder(
                    android.R.drawable.ic_menu_edit,
                    "记一笔",
                    addTransactionIntent
                ).build()
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .setWhen(time)
            .setVisibility(visibility)
            .apply {
                // On the lock screen a private notification shows only this generic version without the statistics
                val publicVersion = NotificationCompat.Builder(appContext, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(CHANNEL_NAME)
                    .setContentIntent(templatePendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setShowWhen(false)
                    .setWhen(time)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .build()
                if (visibility == Notification.VISIBILITY_PRIVATE) {
                    setPublicVersion(publicVersion)
                }
            }

        notificationManager.notify(NOTIFICATION_ID, notification.build())
    }

    fun getStringByName(context: Context, resName: String): String {
        // getIdentifier returns 0 when no string resource has that name, and that case yields the
        // fallback text.
        val resourceId = context.resources.getIdentifier(resName, "string", context.packageName)
        return if (resourceId != 0) {
            context.getString(resourceId)
        } else {
            "String not found"
        }
    }

    /**
     * Divides exactly by 100 and reduces the scale as needed: 12345 gives "123.45", 150 gives
     * "1.5" and 100 gives "1".
     */
    fun convertFenToYuan(fen: Int): String {
        val bdFen = BigDecimal(fen)
        val bdHundred = BigDecimal(100)
        return bdFen.divide(bdHundred).toPlainString()
    }
    /**
     * Uses the given context directly and removes only the notification under the shared ID.
     */
    fun cancelNotification(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
    }
}

/**
 * This extra key and its values tell the tap launch apart from the add-transaction launch.
 */
const val KEY_ACTION_TYPE = "actionType"
const val ACTION_ADD_TRANSACTION = 1
const val ACTION_MAIN = 2
