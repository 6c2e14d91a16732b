/*
 * Drives the accessibility service end to end under Robolectric with the V1 panel setting. Each
 * test seeds a fresh user with two books, an expense and an income category in each, and two
 * accounts. It then feeds the service a payment result, waits until the window has finished
 * filling in, taps through it and reads the saved rows back from the user's database. waitFor and
 * idle move the main looper's clock, because window frames and background work progress only while
 * it runs. tearDown puts the panel setting back to V2 for later tests in the same sandbox.
 */
package com.google.android.accessibility.selecttospeak

import android.app.Application
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.contrarywind.view.WheelView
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
import com.pelvovel.remember.bookkeeping.repository.setting.AutoPanelUIType
import com.pelvovel.remember.bookkeeping.repository.setting.appPreferenceStore
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog

/**
 * Panel V1: with the app setting AutoPanelUIType at V1 ("AuToUiType": 1 in android_bridge.json)
 * a recognised payment opens BookkeepingTransactionWindow1, where the user edits and saves.
 */
@RunWith(RobolectricTestRunner::class)
class PanelV1Test {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Whole seconds, one minute in the past: 1_700_000_123_456 ms becomes 1_700_000_063_000. The
     * save test expects exactly this value in the time column, and the window shows it down to the
     * second.
     */
    private val time = System.currentTimeMillis() / 1000 * 1000 - 60_000
    private lateinit var userId: String
    private var service: ServiceController<SelectToSpeakService>? = null

    @Before
    fun setUp() {
        TestUsers.resetStores()
        // The setting is written before any service exists, so the service starts with V1 in
        // place.
        panel(1, AutoPanelUIType.V1)
        userId = TestUsers.newUser(app)
        TestUsers.insert(app, userId, "book", "id" to "b1", "name" to "日常")
        TestUsers.insert(app, userId, "book", "id" to "b2", "name" to "旅行", "book_order" to 1)
        // Type 2 categories show under the first tab and type 1 under the second; the tap test
        // switches tabs to reach c4.
        TestUsers.insert(app, userId, "category", "id" to "c1", "book_id" to "b1", "name" to "吃饭", "type" to 2, "seq_id" to 1)
        TestUsers.insert(app, userId, "category", "id" to "c2", "book_id" to "b1", "name" to "工资", "type" to 1, "seq_id" to 2)
        TestUsers.insert(app, userId, "category", "id" to "c3", "book_id" to "b2", "name" to "门票", "type" to 2, "seq_id" to 1)
        TestUsers.insert(app, userId, "category", "id" to "c4", "book_id" to "b2", "name" to "奖金", "type" to 1, "seq_id" to 2)
        // The card number ends in 1234, the digits in the payment's account token, and an unedited
        // save records k1.
        TestUsers.insert(app, userId, "capital_basic", "id" to "k1", "name" to "招商银行", "card_no" to "6222001234")
        TestUsers.insert(app, userId, "capital_basic", "id" to "k2", "name" to "支付宝", "capital_order" to 1)
    }

    @After
    fun tearDown() {
        // The service goes first, then the Flutter delegate, and then the setting returns to V2
        // with value 0, so the next test in the sandbox starts from that state.
        service?.destroy()
        FlutterAppDelegateProvider.uninstall()
        panel(0, AutoPanelUIType.V2)
    }

    /** As the app's Dart side does: writes the setting, then has the store read it again. */
    private fun panel(value: Int, expected: AutoPanelUIType) {
        app.getAndroidBridgeFile().writeText("""{"AuToUiType":$value}""")
        appPreferenceStore.reload(app)
        // The reload may finish later, so the probe gives null until the store's value equals
        // expected, and waitFor keeps the looper running in the meantime.
        waitFor { appPreferenceStore.autoPanelUIType.value.takeIf { it == expected } }
    }

    /**
     * Runs the main looper, its clock moving, until probe gives a value (window frames, IO work);
     * at least 20 s of real time, which the IO work of a loaded machine may take.
     */
    private fun <T : Any> waitFor(probe: () -> T?): T {
        // 2,000 rounds of 20 ms of looper clock plus a 10 ms sleep add up to 40 s of looper time
        // and at least 20 s of wall time.
        repeat(2_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // A non-null result returns from waitFor itself, because repeat is inline.
            probe()?.let { return it }
            Thread.sleep(10)
        }
        // On timeout the message lists the texts of every showing dialog, so it shows which window
        // was up instead.
        error("timed out; shown: " + ShadowDialog.getShownDialogs().filter { it.isShowing }
            .map { d -> views(d.window!!.decorView).filterIsInstance<TextView>().map { it.text } })
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun payment(money: String = "12.34", remark: String = "餐厅", suggestions: Boolean = false, dateTime: Long? = time) =
        TransactionAnalyzerResult(
            platform = Platform.JING_DONG,
            analyzerType = AnalyzerType.PAY_RESULT,
            source = mapOf("money" to money),
            type = TransactionType.PAY,
            money = TransactionMoney(value = money, source = "¥$money"),
            discount = "",
            fromCapitalTokens = listOf("招商银行(1234)"),
            remark = remark,
            dateTime = dateTime,
            matchMoneyList = if (suggestions) listOf("12.34", "56.00") else emptyList(),
            matchRemarkList = if (suggestions) listOf("餐厅", "超市") else emptyList(),
        )

    private fun shown(id: Int): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Taps the row, tile or tab that shows this text, as a finger would. */
    private fun Dialog.tap(text: String) {
        var view = waitFor { views(window!!.decorView).firstOrNull { it is TextView && it.isShown && it.text.toString() == text } }
        // Labels are often plain children of the clickable row or tile, so this climbs to the
        // nearest ancestor that has a click listener.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        idle()
    }

    private fun tabs(dialog: Dialog) = views(dialog.findViewById(R.id.magic_indicator)).filterIsInstance<TextView>().map { it.text.toString() }

    /** The name under the selected tile of the category grid. */
    private fun selectedCategory(dialog: Dialog): String? = views(dialog.window!!.decorView).firstOrNull {
        // Tiles are recognised by resource entry names that start with ll_item_, and views without
        // an id are skipped before the lookup because they have no entry name. The name is the
        // tile's second child.
        it.isSelected && it.isShown && it.id != View.NO_ID && it.resources.getResourceEntryName(it.id).startsWith("ll_item_")
    }?.let { ((it as ViewGroup).getChildAt(1) as TextView).text.toString() }

    private fun openWindow(result: TransactionAnalyzerResult): Dialog {
        val service = Robolectric.buildService(SelectToSpeakService::class.java).create().also { service = it }.get()
        service.onAnalyzeResult(result)
        return waitFor {
            // Book, account and the selected category may be filled in after the window appears,
            // so the wait covers all three before the dialog is returned.
            shown(R.id.view_pager)?.takeIf { it.text(R.id.tv_book) == "日常" && it.text(R.id.tv_capital) == "招商银行(1234)" && selectedCategory(it) != null }
        }
    }

    private fun rows(): List<List<String>> = TestUsers.query(
        app, userId, "SELECT money, remark, time, book_id, category_id, type, from_capital_id, to_capital_id FROM transaction_basic"
    ) { c -> (0 until c.columnCount).map { c.getString(it) } }

    @Test
    fun paymentOpensV1WithItsAmountAndRemark() {
        val dialog = openWindow(payment())

        assertEquals(listOf("支出", "收入"), tabs(dialog))
        assertEquals("12.34", dialog.text(R.id.tv_money))
        assertEquals("餐厅", dialog.text(R.id.et_remark))
        // The format has two spaces between date and time and is applied to the payment's
        // dateTime.
        assertEquals(SimpleDateFormat("MM-dd  HH:mm:ss").format(Date(time)), dialog.text(R.id.tv_time))
        assertEquals("吃饭", selectedCategory(dialog))
        assertTrue(AutoBookkeepingAccessibilityService.isShowing)
    }

    @Test
    fun tabsAmountRemarkBookAccountAndTimeChangeTheSavedRow() {
        // Empty money and remark with suggestion lists give tiles for the two amounts and the two
        // remarks. A null dateTime leaves the time to the window.
        val dialog = openWindow(payment(money = "", remark = "", suggestions = true, dateTime = null))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.cv_match_money).visibility)

        dialog.tap("\uFFE556.00")
        dialog.tap("超市")
        dialog.findViewById<View>(R.id.tv_book).performClick()
        idle()
        // The book picker is found through its cl_add_book view, which is in its layout but not
        // shown here.
        assertFalse(shown(R.id.cl_add_book)!!.findViewById<View>(R.id.cl_add_book).isShown)
        shown(R.id.cl_add_book)!!.tap("旅行")
        dialog.tap("收入")
        dialog.tap("奖金")
        dialog.findViewById<View>(R.id.tv_capital).performClick()
        idle()
        shown(R.id.rv_list)!!.tap("支付宝")
        dialog.findViewById<View>(R.id.tv_time).performClick()
        idle()
        val picker = shown(com.bigkoo.pickerview.R.id.btnSubmit)!!
        // The year check at the end expects index 20 of the first wheel to be 2020.
        views(picker.window!!.decorView).filterIsInstance<WheelView>().first().setCurrentItem(20)
        picker.findViewById<View>(com.bigkoo.pickerview.R.id.btnSubmit).performClick()

        assertEquals(listOf("56.00", "超市", "旅行", "支付宝"), listOf(R.id.tv_money, R.id.et_remark, R.id.tv_book, R.id.tv_capital).map { dialog.text(it) })
        dialog.findViewById<View>(R.id.tv_save).performClick()
        val row = waitFor { rows().singleOrNull() }
        // The time column is dropped here and its year is checked below. 56.00 is stored as 5600,
        // type is 9 for this income entry, and k2 goes in the last column while the first account
        // column stays empty.
        assertEquals(listOf("5600", "超市", "b2", "c4", "9", "", "k2"), row.take(2) + row.drop(3))
        assertEquals(2020, Calendar.getInstance().apply { timeInMillis = row[2].toLong() }.get(Calendar.YEAR))
    }

    @Test
    fun saveWritesTheMatchedRowAndCloses() {
        val dialog = openWindow(payment())

        dialog.findViewById<View>(R.id.tv_save).performClick()
        // Waits for exactly one row and a closed dialog together, since saving and closing may
        // finish on different turns of the looper.
        val row = waitFor { rows().singleOrNull()?.takeIf { !dialog.isShowing } }

        // 12.34 is stored as 1234. The unedited payment saves type 8, with k1 in the first account
        // column and the second left empty.
        assertEquals(listOf("1234", "餐厅", "$time", "b1", "c1", "8", "k1", ""), row)
        assertFalse(AutoBookkeepingAccessibilityService.isShowing)
    }

    @Test
    fun cancelClosesIt() {
        val dialog = openWindow(payment())

        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        idle()

        assertFalse(dialog.isShowing)
        assertFalse(AutoBookkeepingAccessibilityService.isShowing)
        assertTrue(rows().isEmpty())
    }
}
