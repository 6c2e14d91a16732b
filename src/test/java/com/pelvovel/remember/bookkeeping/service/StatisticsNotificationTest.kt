/*
 * Checks the statistics notification end to end: AppNotificationBridge starts
 * AppNotificationService, whose notification 1001 shows the two figures chosen in the bridge file
 * for the book named in userSettings.json. The files are written first; then the bridge's start
 * intent is captured and the service is built from it. A transaction saved through the Flutter
 * delegate must then update the title. Hiding stops the service, and destroying the service
 * removes the notification. The title is polled because it does not hold the new figures as soon
 * as a call returns.
 */
package com.pelvovel.remember.bookkeeping.service

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.pelvovel.remember.bookkeeping.TestUsers
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider
import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.getAndroidBridgeFile
import com.pelvovel.remember.bookkeeping.repository.getUserDir
import com.pelvovel.remember.bookkeeping.repository.model.Book
import com.pelvovel.remember.bookkeeping.repository.model.Category
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatisticsNotificationTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Declared as a getter, so each use reads the notification manager's shadow afresh.
     */
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun freshStores() {
        TestUsers.resetStores()
    }

    @Test
    fun bridgeShowsTheChosenFiguresOfTheCurrentBookAndFollowsANewTransaction() {
        val userId = TestUsers.newUser(context)
        // b0 has 9900 spent today but is not the current book, so that amount never reaches the
        // title.
        TestUsers.insert(context, userId, "book", "id" to "b0", "name" to "First")
        TestUsers.insert(context, userId, "book", "id" to "b1", "name" to "Daily", "book_order" to 1)
        TestUsers.insert(context, userId, "category", "id" to "food", "book_id" to "b1", "name" to "Food", "type" to 2)
        TestUsers.insert(context, userId, "transaction_basic", "id" to "t1", "book_id" to "b1", "type" to 8,
            "money" to 1250, "time" to System.currentTimeMillis())
        TestUsers.insert(context, userId, "transaction_basic", "id" to "t2", "book_id" to "b0", "type" to 8,
            "money" to 9900, "time" to System.currentTimeMillis())
        context.getUserDir(userId).resolve("userSettings.json").writeText("""{"bookId":"b1"}""")
        // Figure 1 shows as 今日支出 and figure 8 as 本月收入; the lock-screen flag set to false makes the
        // notification private.
        context.getAndroidBridgeFile().writeText("""{"notificationDataOne":1,"notificationDataTwo":8,"notificationShowOnLockScreen":false}""")

        AppNotificationBridge.instance.showNotification(context)
        // The service is built from the very intent that showNotification started.
        val started = shadowOf(context).nextStartedService
        assertEquals(AppNotificationService::class.java.name, started.component?.className)
        val service = Robolectric.buildService(AppNotificationService::class.java, started).create().startCommand(0, 1)

        // Polls until notification 1001 carries exactly this title.
        fun shown(title: String) = TestUsers.waitFor {
            notifications.getNotification(1001)?.takeIf { it.extras.getString(Notification.EXTRA_TITLE) == title }
        }
        // 1250 cents shows as ￥12.5, and each figure is followed by four spaces.
        val notification = shown("今日支出:￥12.5    本月收入:￥0    ")
        assertEquals("Daily", notification.extras.getString(Notification.EXTRA_SUMMARY_TEXT))
        assertEquals(Notification.VISIBILITY_PRIVATE, notification.visibility)
        assertEquals("记一笔", notification.actions.single().title)

        runBlocking {
            // Saving 3.50 in b1 today has to refresh the title without another bridge call.
            FlutterAppDelegateProvider.getDelegate(context).saveTransaction(TransactionDTO(
                money = "3.50", time = System.currentTimeMillis(), book = Book("b1", "Daily"),
                category = Category("food", "b1", type = 2, name = "Food"), transactionTemplateType = TransactionTemplateType.EXPEND
            ))
        }
        // 12.5+3.50 gives 16, shown without decimals.
        shown("今日支出:￥16    本月收入:￥0    ")

        AppNotificationBridge.instance.hideNotification(context)
        // hideNotification stops the service, and only once the service is destroyed is
        // notification 1001 gone.
        assertEquals(AppNotificationService::class.java.name, shadowOf(context).nextStoppedService.component?.className)
        service.destroy()
        assertNull(notifications.getNotification(1001))
    }
}
