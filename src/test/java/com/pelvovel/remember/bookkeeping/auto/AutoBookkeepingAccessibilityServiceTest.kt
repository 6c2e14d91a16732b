/*
 * Feeds SelectToSpeakService window-state events built from node trees and checks the bookkeeping
 * dialog it opens and the transaction row it saves. setUp gives each test a fresh user with one
 * book and one type-2 category, creates the service, and idles the looper so the service's
 * settings arrive. tearDown destroys the service and resets the static lastAnalyzerResult and
 * analysisIO so they do not carry over into the next test. show() sets the active window and sends
 * the event, and save() waits until the dialog is ready, clicks save and waits for it to close.
 * rows() reads the saved rows back from the database.
 */
package com.pelvovel.remember.bookkeeping.auto

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import com.google.android.accessibility.selecttospeak.SelectToSpeakService
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.TestUsers
import com.pelvovel.remember.bookkeeping.auto.data.AnalyzerType
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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

/** The app's accessibility service (SelectToSpeakService): what it reads reaches onAnalyzeResult, which opens the bookkeeping window. */
@RunWith(RobolectricTestRunner::class)
class AutoBookkeepingAccessibilityServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val wechat = "com.tencent.mm"
    /**
     * The className sent with events for the pay-success screen.
     */
    private val paySuccessPage = "com.tencent.mm.framework.app.UIPageFragmentActivity"
    private lateinit var userId: String
    private lateinit var controller: ServiceController<SelectToSpeakService>
    private lateinit var service: SelectToSpeakService

    @Before
    fun setUp() {
        TestUsers.resetStores()
        userId = TestUsers.newUser(app)
        // The only book, plus a category of type 2, so the dialog can show this book and preselect
        // a category item.
        TestUsers.insert(app, userId, "book", "id" to "b1", "name" to "日常")
        TestUsers.insert(app, userId, "category", "id" to "c1", "book_id" to "b1", "name" to "吃饭", "type" to 2)
        // Created but never connected; events are delivered by calling onAccessibilityEvent
        // directly.
        controller = Robolectric.buildService(SelectToSpeakService::class.java).create()
        service = controller.get()
        // the service's settings (trigger mode, excluded apps, IO) arrive from the app's preference store once it has started
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        controller.destroy()
        // Static state on the service class outlives the test, so it is reset here.
        AutoBookkeepingAccessibilityService.lastAnalyzerResult = null
        AutoBookkeepingAccessibilityService.analysisIO = false
    }

    private fun show(window: AccessibilityNodeInfo, packageName: String, page: String) {
        // The root is set before the event, so the service finds this window when it handles the
        // event.
        shadowOf(service).setRootInActiveWindow(window)
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).also {
            it.packageName = packageName
            it.className = page
        })
    }

    /**
     * The amount and merchant texts that reappear in the dialog: 25.50 in tv_money and the
     * merchant in et_remark.
     */
    private fun paySuccessWindow(packageName: String = wechat) = screen(packageName, "支付成功", "肯德基", "￥25.50", "完成")

    /** The bookkeeping windows opened so far. */
    private fun windows(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.findViewById<View>(R.id.view_pager) != null }

    /**
     * Throws if the id is not present in the dialog.
     */
    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Saves the open window once its book and matched category are shown. */
    private fun save(window: Dialog) {
        // Every view in the tree, depth-first, starting with the root.
        fun all(view: View): List<View> =
            listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        // Saving is possible only once the book name is shown and some visible, selected view has
        // an id whose resource name starts with ll_item_, that is, a category item is picked.
        idleMainUntil {
            window.text(R.id.tv_book) == "日常" && all(window.window!!.decorView).any {
                // Views without an id are skipped, because getResourceEntryName needs a real
                // resource id.
                it.isSelected && it.isShown && it.id != View.NO_ID && it.resources.getResourceEntryName(it.id).startsWith("ll_item_")
            }
        }
        window.findViewById<View>(R.id.tv_save).performClick()
        // The dialog closing is the sign that the save went through.
        idleMainUntil { !window.isShowing }
    }

    private fun rows() = TestUsers.query(app, userId, "SELECT money, remark, time, source, type FROM transaction_basic") { c ->
        listOf(c.getLong(0), c.getString(1), c.getLong(2), c.getInt(3), c.getInt(4))
    }

    @Test
    fun weChatPaySuccessWindowReachesOnAnalyzeResult() {
        val before = System.currentTimeMillis()
        show(paySuccessWindow(), wechat, paySuccessPage)
        idleMainUntil { windows().isNotEmpty() }

        val window = windows().single()
        assertEquals("25.50", window.text(R.id.tv_money))
        assertEquals("肯德基", window.text(R.id.et_remark))
        save(window)
        val result = AutoBookkeepingAccessibilityService.lastAnalyzerResult!!
        assertEquals(Platform.WECHAT, result.platform)
        assertEquals(AnalyzerType.PAY_RESULT, result.analyzerType)
        assertEquals(TransactionType.PAY, result.type)
        val (money, remark, time, source, type) = rows().single()
        // Money is stored in hundredths, so 25.50 becomes 2550. The remark is the merchant text,
        // and source 1 and type 8 are the values this path writes.
        assertEquals(listOf(2550L, "肯德基", 1, 8), listOf(money, remark, source, type))
        // The time falls between the test's start and now, so it is set at booking time.
        assertTrue(time as Long in before..System.currentTimeMillis())
    }

    @Test
    fun nothingIsOfferedForNoPaymentExcludedPlatformOrUnknownPackage() {
        // A chat page with no payment text on it.
        show(screen(wechat, "张三", "晚上一起吃饭吗", "发送"), wechat, "com.tencent.mm.ui.LauncherUI")
        // The same pay screen, but from a package the service does not know.
        show(paySuccessWindow("com.example.notes"), "com.example.notes", paySuccessPage)
        // Excludes the wechat package, then shows its pay screen.
        service.updateExcludingAutoPlatforms(listOf(wechat))
        show(paySuccessWindow(), wechat, paySuccessPage)
        // A fixed 500 ms wait, because the assertion is that nothing appears.
        idleMainUntil(500)

        // No dialog of any kind, not only no bookkeeping window.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }

    @Test
    fun bookedBillIsNotOfferedAgainUntilItsPageIsLeft() {
        AutoBookkeepingAccessibilityService.analysisIO = true
        show(paySuccessWindow(), wechat, paySuccessPage)
        idleMainUntil { windows().isNotEmpty() }
        save(windows().single())
        // The booked result stays in lastAnalyzerResult after saving.
        assertEquals("25.50", AutoBookkeepingAccessibilityService.lastAnalyzerResult!!.money.value)

        // The same bill on the same page opens no second window.
        show(paySuccessWindow(), wechat, paySuccessPage)
        idleMainUntil(500)
        assertEquals(1, windows().size)

        // Moving to another page clears lastAnalyzerResult.
        show(screen(wechat, "张三", "发送"), wechat, "com.tencent.mm.ui.LauncherUI")
        idleMainUntil { AutoBookkeepingAccessibilityService.lastAnalyzerResult == null }
        assertNull(AutoBookkeepingAccessibilityService.lastAnalyzerResult)
        // offered again: the bill just booked makes the service ask about a same bill first. While the
        // chat page is still being analysed, WeChat's next event is dropped, so events keep coming as on a phone.
        idleMainUntil {
            // The event is sent again on every round until the same-bill dialog is showing.
            show(paySuccessWindow(), wechat, paySuccessPage)
            ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.tv_same_content) != null }
        }
        // Still one saved row: the repeated bill was asked about, not booked.
        assertEquals(1, rows().size)
    }

    @Test
    fun intervalModeReadsTheActiveWindowUntilPaused() {
        // In interval mode the service reads the active window by itself, not only on events.
        service.updateAutoAnalyzeTriggerConfig(AutoBookkeepingAccessibilityService.AutoAnalyzeTriggerMode.INTERVAL, 50)
        show(paySuccessWindow(), wechat, paySuccessPage)
        idleMainUntil { windows().isNotEmpty() }
        assertEquals("25.50", windows().single().text(R.id.tv_money))

        service.pause()
        idleMainUntil(300)
        // getShownDialogs keeps dismissed dialogs as well, so a size of 1 after cancelling means
        // no new window opened while paused.
        windows().single().findViewById<View>(R.id.tv_cancel).performClick()
        idleMainUntil(300)
        assertEquals(1, windows().size)
    }
}
