/*
 * Exercises the accessibility service under Robolectric against a seeded user database. Each test
 * creates a user with one book, two expense categories and one account, then starts the service
 * and hands it a payment result. It waits for the window or dialog that follows by stepping the
 * main looper's clock. Dialogs are found by a view id that only they contain, and saved rows,
 * remembered matches and Flutter channel calls are read back to check what Save did. The theme
 * test puts its setting back in finally.
 */
package com.google.android.accessibility.selecttospeak

import android.app.Application
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerImpl
import android.widget.TextView
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.TestUsers
import com.pelvovel.remember.bookkeeping.auto.AutoBookkeepingAccessibilityService
import com.pelvovel.remember.bookkeeping.auto.data.AnalyzerType
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.TransactionMoney
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider
import com.pelvovel.remember.bookkeeping.repository.getAndroidBridgeFile
import com.pelvovel.remember.bookkeeping.repository.setting.ThemeType
import com.pelvovel.remember.bookkeeping.repository.setting.appPreferenceStore
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartSide
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * The app's main job: a recognised payment handed to the accessibility service opens the
 * bookkeeping window over other apps, and Save books it.
 */
@RunWith(RobolectricTestRunner::class)
class SelectToSpeakServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Whole seconds, one minute back; the saved row's time is expected to equal this value
     * exactly.
     */
    private val time = System.currentTimeMillis() / 1000 * 1000 - 60_000
    private lateinit var userId: String
    private var service: ServiceController<SelectToSpeakService>? = null

    @Before
    fun setUp() {
        // Process-wide state that outlives a test in the same sandbox.
        TestUsers.resetStores()
    }

    @After
    fun tearDown() {
        // As Android ends the service: its lifecycle observers go with it.
        service?.destroy()
        FlutterAppDelegateProvider.uninstall()
    }

    private fun newUser(vip: Boolean = false) {
        userId = TestUsers.newUser(app, vip)
        TestUsers.insert(app, userId, "book", "id" to "b1", "name" to "日常")
        TestUsers.insert(app, userId, "category", "id" to "c1", "book_id" to "b1", "name" to "吃饭", "type" to 2, "seq_id" to 1)
        TestUsers.insert(app, userId, "category", "id" to "c2", "book_id" to "b1", "name" to "交通", "type" to 2, "seq_id" to 2)
        TestUsers.insert(app, userId, "capital_basic", "id" to "k1", "name" to "招商银行", "card_no" to "6222001234")
    }

    private fun startService(): SelectToSpeakService =
        Robolectric.buildService(SelectToSpeakService::class.java).create().also { service = it }.get()

    private fun payment(money: String = "12.34") = TransactionAnalyzerResult(
        platform = Platform.JING_DONG,
        analyzerType = AnalyzerType.PAY_RESULT,
        source = mapOf("money" to money),
        type = TransactionType.PAY,
        money = TransactionMoney(value = money, source = "¥$money"),
        discount = "",
        fromCapitalTokens = listOf("招商银行(1234)"),
        remark = "餐厅",
        dateTime = time,
    )

    private fun waitUntil(what: String, condition: () -> Boolean) {
        // A 30 s wall-clock deadline. Each round moves the looper clock 20 ms and then sleeps 5 ms
        // so background threads can make progress.
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /**
     * Takes the last showing dialog that contains the id, so a newer dialog wins over an older one
     * that is still open.
     */
    private fun shown(layoutView: Int): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(layoutView) != null }

    /**
     * The bookkeeping window is the dialog that holds view_pager.
     */
    private fun window(): Dialog? = shown(R.id.view_pager)

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun openWindow(service: SelectToSpeakService): Dialog {
        service.onAnalyzeResult(payment())
        waitUntil("the window with book, account and category") {
            // Book, account and the selected category may appear after the window does, so all
            // three are awaited; the account text is the payment's token as given.
            window()?.let { it.text(R.id.tv_book) == "日常" && it.text(R.id.tv_capital) == "招商银行(1234)" && selectedCategory(it) != null } == true
        }
        return window()!!
    }

    /** The name under the selected slot of the category grid. */
    private fun selectedCategory(dialog: Dialog): String? {
        fun find(view: View): String? {
            // A selected tile is recognised by an ll_item_ resource name, and its second child
            // holds the name.
            if (view.isSelected && view.isShown && view.resources.getResourceEntryName(view.id).startsWith("ll_item_")) {
                return ((view as ViewGroup).getChildAt(1) as TextView).text.toString()
            }
            // Depth-first, returning the first match in child order.
            return (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        }
        return find(dialog.window!!.decorView)
    }

    private fun rows(): List<List<String>> = TestUsers.query(
        app, userId, "SELECT money, remark, time, book_id, category_id, from_capital_id, record_way FROM transaction_basic WHERE remark='餐厅'"
    ) { c -> (0 until c.columnCount).map { c.getString(it) } }

    /**
     * Null while no showing dialog holds tv_success.
     */
    private fun toastText(): String? = shown(R.id.tv_success)?.text(R.id.tv_success)

    @Test
    fun recognisedPaymentOpensTheWindowOverOtherApps() {
        newUser()
        val service = startService()

        val dialog = openWindow(service)

        // An overlay window type, which Android requires for drawing over other apps.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.window!!.attributes.type)
        val windowManager = service.getSystemService(WindowManager::class.java) as WindowManagerImpl
        // The window was also added through the service's own WindowManager, whose shadow records
        // every view added to it.
        assertTrue(Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.contains(dialog.window!!.decorView))
        assertEquals("12.34", dialog.text(R.id.tv_money))
        assertEquals("餐厅", dialog.text(R.id.et_remark))
        assertEquals(SimpleDateFormat("MM-dd  HH:mm:ss").format(Date(time)), dialog.text(R.id.tv_time))
        assertEquals("吃饭", selectedCategory(dialog))
    }

    /** As the app's Dart side does: writes the setting, then has the store read it again. */
    private fun theme(value: Int, expected: ThemeType) {
        app.getAndroidBridgeFile().writeText("""{"themeType":$value}""")
        appPreferenceStore.reload(app)
        waitUntil("the theme setting") { appPreferenceStore.themeType.value == expected }
    }

    @Test
    fun themeSettingGivesTheWindowItsDarkOrLightColours() {
        newUser()
        val service = startService()
        try {
            // Value 2 maps to ThemeType.DART, and the money text then takes the dark colour.
            theme(2, ThemeType.DART)
            val dark = openWindow(service)
            assertEquals(app.getColor(R.color.dark_primary_text), dark.findViewById<TextView>(R.id.tv_money).currentTextColor)
            // The dark window is cancelled first, so the next openWindow finds a new window built
            // under the light setting.
            dark.findViewById<View>(R.id.tv_cancel).performClick()
            shadowOf(Looper.getMainLooper()).idle()

            theme(1, ThemeType.LIGHT)
            val light = openWindow(service)
            assertEquals(app.getColor(R.color.colorPrimaryText21), light.findViewById<TextView>(R.id.tv_money).currentTextColor)
        } finally {
            // Back to FOLLOW_SYSTEM even when an assertion fails, since the bridge file and the
            // store outlive this test.
            theme(0, ThemeType.FOLLOW_SYSTEM)
        }
    }

    @Test
    fun saveWritesTheRowAndNotifies() {
        newUser()
        // A Flutter engine's method channel becomes the app delegate, so the notification can be
        // observed on its Dart side.
        val engine = FlutterEngine(app)
        FlutterAppDelegateProvider.setup(FlutterAppDelegateProvider.createMethodChannel(engine.dartExecutor))
        val dialog = openWindow(startService())

        dialog.findViewById<View>(R.id.tv_save).performClick()
        waitUntil("the row") { rows().isNotEmpty() && !dialog.isShowing }

        // Money 12.34 is stored as 1234, and this path writes record_way 1.
        assertEquals(listOf(listOf("1234", "餐厅", "$time", "b1", "c1", "k1", "1")), rows())
        assertEquals("保存成功", toastText())
        assertFalse(AutoBookkeepingAccessibilityService.isShowing)
        // Save also remembers the remark's category and account names in category_match.
        val remembered = TestUsers.query(app, userId, "SELECT category_name, capital_name FROM category_match WHERE remark='餐厅'") {
            listOf(it.getString(0), it.getString(1))
        }
        assertEquals(listOf(listOf("吃饭", "招商银行")), remembered)
        // The Dart-side notification may arrive after the dialog has closed, so it gets a wait of
        // its own.
        waitUntil("the change notification") {
            engine.dartSide.getReceivedCalls(DartSide.APP_DELEGATE_CHANNEL, "notifyUpdateTransaction").isNotEmpty()
        }
    }

    @Test
    fun cancelClosesTheWindowAndALaterResultOpensANewOne() {
        newUser()
        val service = startService()
        val first = openWindow(service)

        first.findViewById<View>(R.id.tv_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(first.isShowing)
        assertFalse(AutoBookkeepingAccessibilityService.isShowing)

        val second = openWindow(service)
        // A new Dialog instance: the cancelled one is not reused.
        assertTrue(second !== first)
        assertTrue(rows().isEmpty())
    }

    @Test
    fun sameBillAsksFirstConfirmOpensTheWindowCancelDoesNot() {
        newUser()
        // An existing bill with the same 1234 amount, 3 s after the payment's time, is what brings
        // up the same-bill prompt in this test.
        TestUsers.insert(app, userId, "transaction_basic", "id" to "t0", "book_id" to "b1", "money" to 1234, "time" to time + 3_000)
        val service = startService()

        service.onAnalyzeResult(payment())
        waitUntil("the same-bill dialog") { shown(R.id.tv_same_content) != null }
        shown(R.id.tv_same_content)!!.findViewById<View>(R.id.tv_cancel).performClick()
        // Two 2 s looper steps around a 300 ms sleep give background work and delayed closing time
        // to run before the check that neither the prompt nor a window is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(shown(R.id.tv_same_content) == null && window() == null)

        service.onAnalyzeResult(payment())
        waitUntil("the same-bill dialog again") { shown(R.id.tv_same_content) != null }
        // Confirming on the prompt goes on to the normal window with the amount filled in.
        shown(R.id.tv_same_content)!!.findViewById<View>(R.id.tv_save).performClick()
        waitUntil("the window") { window() != null }
        assertEquals("12.34", window()!!.text(R.id.tv_money))
    }

    @Test
    fun missingDatabaseShowsTheOpenAppDialog() {
        newUser()
        // With the database file gone, even the service's startup load ends in the prompt dialog,
        // so that dialog is dismissed before the real check.
        TestUsers.databaseFile(app, userId).delete()
        val service = startService()
        waitUntil("the service's own first load") { shown(R.id.tv_same_content) != null }
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }

        service.onAnalyzeResult(payment())
        waitUntil("the open-app dialog") { shown(R.id.tv_same_content) != null }

        // The prompt's save button carries the auto_bookkeeping_to_main string, and no window
        // opens.
        assertEquals(app.getString(R.string.auto_bookkeeping_to_main), shown(R.id.tv_same_content)!!.text(R.id.tv_save))
        assertTrue(window() == null)
    }

    @Test
    fun nonVipAtTheCapGetsTheVipToastAndNoRow() {
        newUser(vip = false)
        // 99 earlier rows with record_way 1, the value the notify test's saved row has, bring the
        // non-VIP user to the point where Save is refused.
        repeat(99) {
            TestUsers.insert(app, userId, "transaction_basic", "id" to "old$it", "book_id" to "b1", "money" to 100, "record_way" to 1)
        }
        val dialog = openWindow(startService())

        dialog.findViewById<View>(R.id.tv_save).performClick()
        waitUntil("the VIP toast") { toastText() == app.getString(R.string.auto_bookkeeping_toast_vip) }

        assertTrue(rows().isEmpty())
        assertTrue(dialog.isShowing)
    }
}
