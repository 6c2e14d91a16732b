/*
 * Checks, under Robolectric, how files written for a user reach the repository's readers: the user
 * info file decides the user id and membership, userSettings.json feeds both UserSetting and the
 * setting store, and the Android bridge file feeds AppSetting, appPreferenceStore and the
 * notification statistics. Each test writes a file and then reads it back through the context
 * extensions. The preference store and the notification LiveData are not checked right away. Their
 * reads are polled with TestUsers.waitFor, whose block yields null until the expected value
 * appears. Stores are reset before every test so values read in one test cannot carry into the
 * next.
 */
package com.pelvovel.remember.bookkeeping.repository

import android.app.Application
import com.pelvovel.remember.bookkeeping.TestUsers
import com.pelvovel.remember.bookkeeping.repository.livedata.NotificationStatisticsDataType
import com.pelvovel.remember.bookkeeping.repository.livedata.NotificationStatisticsDataType.*
import com.pelvovel.remember.bookkeeping.repository.livedata.UserSettingKey
import com.pelvovel.remember.bookkeeping.repository.livedata.getUserSettingStore
import com.pelvovel.remember.bookkeeping.repository.livedata.notificationStatisticsLiveData
import com.pelvovel.remember.bookkeeping.repository.model.PlatformDataChangeType
import com.pelvovel.remember.bookkeeping.repository.setting.AutoAnalyzeTriggerMode
import com.pelvovel.remember.bookkeeping.repository.setting.AutoPanelUIType
import com.pelvovel.remember.bookkeeping.repository.setting.ThemeType
import com.pelvovel.remember.bookkeeping.repository.setting.appPreferenceStore
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, because the stores outlive a single test in the same process.
     */
    @Before
    fun freshStores() = TestUsers.resetStores()

    @Test
    fun userInfoGivesUserIdAndVip() {
        // A fresh user makes the repository report that user's id, and with no member fields
        // written that user is not a VIP.
        val userId = TestUsers.newUser(context)
        assertEquals(userId, context.getUserRepository().userId)
        assertFalse(context.isVip())
        // Rewrites the user info file with the given member status and expiry, then asks isVip
        // again, so each call sees only that file.
        fun vip(status: Int, time: Long): Boolean {
            context.getUserInfoFile().writeText("""{"id":"$userId","memberStatus":$status,"memberTime":$time}""")
            return context.isVip()
        }
        val now = System.currentTimeMillis()
        // Status 2 counts as VIP when its expiry is -1 or a minute ahead, but not when it passed a
        // millisecond ago; status 1 is not VIP even with -1.
        assertEquals(listOf(true, true, false, false), listOf(vip(2, -1), vip(2, now + 60_000), vip(2, now - 1), vip(1, -1)))
        // With the user info file gone, the repository falls back to the user id "_default", which
        // has no membership.
        context.getUserInfoFile().delete()
        assertEquals("_default", context.getUserRepository().userId)
        assertFalse(context.isVip())
    }

    @Test
    fun userSettingsFileFeedsRepositoryAndStore() = runBlocking {
        val userId = TestUsers.newUser(context)
        // The settings sit under a "data" object here; the notification test below writes the same
        // key at top level, and the store reads both shapes.
        context.getUserDir(userId).resolve("userSettings.json").writeText(
            """{"data":{"bookId":"b1","capitalId":"a","autoAlipayCapitalId":"ali","autoWechatCapitalId":"wx"}}""")

        // The repository's UserSetting takes only bookId and capitalId, while the store also keeps
        // the two auto-bookkeeping capital ids.
        assertEquals(UserSetting("b1", "a"), context.getUserRepository().userSettings())
        val setting = context.getUserSettingStore().readUserSetting()
        assertEquals(listOf("b1", "ali", "wx"), listOf(UserSettingKey.CurrentBookIdKey, UserSettingKey.AutoAlipayCapitalIdKey,
            UserSettingKey.AutoWechatCapitalIdKey).map { setting.getValue(it) })
    }

    @Test
    fun androidBridgeFeedsAppSettingAndPreferenceStore() = runBlocking {
        // Without a bridge file, getAppSetting gives the AppSetting defaults.
        assertEquals(AppSetting(), context.getAppSetting())
        val file = context.getAndroidBridgeFile()
        // Keys are read as spelled, including "samsung" and "AuToUiType". As the expected lists
        // below show, the first feeds keepAlive and the second feeds autoPanelUIType.
        file.writeText("""{"themeType":2,"hideBackground":true,"excludingAutoPlatform":["com.tencent.mm"],"samsung":true,
            "analysisIO":true,"autoAnalyzeTriggerMode":1,"autoAnalyzeIntervalMs":1500,"AuToUiType":1,
            "notificationDataOne":4,"notificationDataTwo":0,"notificationShowOnLockScreen":false}""")
        // AppSetting keeps the theme, the background flag, the excluded packages, the two
        // notification figures and the lock-screen flag; figure value 4 maps to WEEK_PAY and 0
        // maps to NONE.
        assertEquals(AppSetting(2, true, listOf("com.tencent.mm"), WEEK_PAY, NONE, false), context.getAppSetting())

        // Reads each preference's current value in a fixed order, so the whole store compares as
        // one list.
        fun preferences() = appPreferenceStore.run {
            listOf(themeType, hideBackground, excludingAutoPlatform, keepAlive, analysisIO, autoAnalyzeTriggerMode,
                autoAnalyzeIntervalMs, autoPanelUIType).map { it.value }
        }
        // After reload the values are not checked right away: the block yields null until the
        // preferences equal the expected list.
        appPreferenceStore.reload(context)
        // themeType 2 gives ThemeType.DART, trigger mode 1 gives INTERVAL, the interval stays
        // 1500, and UI type 1 gives V1.
        val posted = listOf(ThemeType.DART, true, setOf("com.tencent.mm"), true, true, AutoAnalyzeTriggerMode.INTERVAL, 1500, AutoPanelUIType.V1)
        TestUsers.waitFor { preferences().takeIf { it == posted } }
        // An empty object returns every preference to its default: follow-system theme,
        // accessibility-event triggering, an 800 ms interval and panel V2.
        file.writeText("{}")
        appPreferenceStore.reload(context)
        val defaults = listOf(ThemeType.FOLLOW_SYSTEM, false, emptySet<String>(), false, false, AutoAnalyzeTriggerMode.ACCESSIBILITY_EVENT, 800, AutoPanelUIType.V2)
        assertEquals(defaults, TestUsers.waitFor { preferences().takeIf { it == defaults } })
    }

    @Test
    fun notificationFiguresFollowSettingsAndChanges() {
        val userId = TestUsers.newUser(context)
        // bw carries the week figures; bt, with book_order 1, holds rows for today and for 400
        // days ago.
        TestUsers.insert(context, userId, "book", "id" to "bw", "name" to "Week")
        TestUsers.insert(context, userId, "book", "id" to "bt", "name" to "Total", "book_order" to 1)
        var n = 0
        // Inserts one transaction with a fresh id; in the sums below, type 8 rows count as pay and
        // type 9 rows as income.
        fun row(book: String, type: Int, money: Int, time: Long) = TestUsers.insert(context, userId, "transaction_basic",
            "id" to "t${n++}", "book_id" to book, "type" to type, "money" to money, "time" to time)
        val zone = ZoneId.systemDefault()
        // The week starts on Monday at local midnight: a row at that instant is in this week, and
        // one a millisecond earlier is not.
        val monday = LocalDate.now().with(DayOfWeek.MONDAY)
        val weekStart = monday.atStartOfDay(zone).toInstant().toEpochMilli()
        val now = System.currentTimeMillis()
        val longAgo = now - 400 * 86_400_000L
        row("bw", 8, 100, weekStart)
        row("bw", 8, 200, weekStart - 1)
        // The start of next Monday lies outside the week, so this row counts only toward totals.
        row("bw", 8, 400, monday.plusWeeks(1).atStartOfDay(zone).toInstant().toEpochMilli())
        row("bt", 8, 100, now)
        row("bt", 9, 1000, now)
        row("bt", 8, 200, longAgo)
        row("bt", 9, 2000, longAgo)

        // Points the current book and both notification figures at the given values, then signals
        // that book, user setting and app setting changed. It returns the figures once the
        // LiveData shows that book with those figure types.
        fun show(book: String, one: NotificationStatisticsDataType, two: NotificationStatisticsDataType): List<Int> {
            context.getUserDir(userId).resolve("userSettings.json").writeText("""{"bookId":"$book"}""")
            context.getAndroidBridgeFile().writeText("""{"notificationDataOne":${one.value},"notificationDataTwo":${two.value}}""")
            val liveData = context.notificationStatisticsLiveData
            notifyRepositoryChanged(setOf(PlatformDataChangeType.CURRENT_BOOK, PlatformDataChangeType.USER_SETTING, PlatformDataChangeType.APP_SETTING))
            // NONE slots are dropped, so a NONE figure produces no entry.
            val types = listOf(one, two) - NONE
            // An older value may still be held, so the block yields null until both the book and
            // the figure types match. showOnLockScreen is true because the bridge file written
            // here omits that flag.
            return TestUsers.waitFor {
                liveData.value?.takeIf { it.book?.id == book && it.statisticsList.map { s -> s.type } == types }
            }.also { assertTrue(it.showOnLockScreen) }.statisticsList.map { it.value }
        }
        // Week pay is 100, from the row at weekStart only; total pay is 100+200+400 = 700.
        assertEquals(listOf(100, 700), show("bw", WEEK_PAY, TOTAL_PAY))
        // Today's income is the 1000 row; month surplus is 1000−100 = 900, because the rows from
        // 400 days ago fall outside the month.
        assertEquals(listOf(1000, 900), show("bt", TODAY_INCOME, MONTH_SURPLUS))
        // The flat {"bookId":…} file written by show is read by the setting store too.
        assertEquals("bt", runBlocking { context.getUserSettingStore().readUserSetting() }.getValue(UserSettingKey.CurrentBookIdKey))
        // Year pay leaves out the 200 from 400 days ago; total surplus is (1000+2000)−(100+200) =
        // 2700.
        assertEquals(listOf(100, 2700), show("bt", YEAR_PAY, TOTAL_SURPLUS))
        // With NONE first, only one figure remains: week surplus is 0−100 = −100.
        assertEquals(listOf(-100), show("bw", NONE, WEEK_SURPLUS))
    }
}
