/*
 * Drives AutoBookkeepingService under Robolectric the way the system would: accessibility events
 * carrying a payment page's node tree are fed in. The floating menu the service adds through the
 * WindowManager is then found, clicked and read. setUp clears the service's static state and the
 * singletons it shares, then seeds a user with two books, two categories and one capital. Each
 * test starts the service and works the menu's pickers, save, same-bill question, cancel, back
 * key, notification actions or page parsers. Results do not all appear while the looper idles, so
 * waitUntil alternates advancing the looper with short sleeps until a condition holds.
 */
package com.pelvovel.remember.bookkeeping.service

import android.app.Application
import android.app.Dialog
import android.app.NotificationManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerImpl
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvovel.remember.bookkeeping.MainActivity
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.TestUsers
import com.pelvovel.remember.bookkeeping.auto.screen
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider
import com.pelvovel.remember.bookkeeping.helper.NotificationHelper
import com.pelvovel.remember.bookkeeping.manager.FloatingManager
import com.pelvovel.remember.bookkeeping.startup.StartupGuard
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The older service: a payment window it reads opens its own menu, where the bill is edited and saved. */
@RunWith(RobolectricTestRunner::class)
class AutoBookkeepingServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var userId: String
    /**
     * Kept so tearDown can destroy the service a test started; it stays null when no service was
     * started.
     */
    private var controller: ServiceController<AutoBookkeepingService>? = null

    @Before
    fun setUp() {
        // Process-wide state that outlives a test in the same sandbox.
        AutoBookkeepingService.isShowingMenu = false
        AutoBookkeepingService.lastTransactionDTO = null
        AutoBookkeepingService.mClassName = ""
        NotificationHelper.isStartService = true
        NotificationHelper.notificationManager = null
        // Clears each singleton's static instance, so the next access builds one bound to this
        // test's application.
        for (owner in listOf(FlutterAppDelegateProvider::class.java, FloatingManager::class.java)) {
            owner.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        userId = TestUsers.newUser(app)
        // The menu shows b1, the first book, and c1, the category with seq_id 1, as the assertions
        // below expect.
        TestUsers.insert(app, userId, "book", "id" to "b1", "name" to "日常")
        TestUsers.insert(app, userId, "book", "id" to "b2", "name" to "旅行")
        TestUsers.insert(app, userId, "category", "id" to "c1", "book_id" to "b1", "name" to "吃饭", "type" to 2, "seq_id" to 1)
        TestUsers.insert(app, userId, "category", "id" to "c2", "book_id" to "b1", "name" to "交通", "type" to 2, "seq_id" to 2)
        TestUsers.insert(app, userId, "capital_basic", "id" to "k1", "name" to "微信零钱")
    }

    @After
    fun tearDown() {
        controller?.destroy()
    }

    private fun idle(millis: Long = 0) {
        // Runs main-looper tasks due within the given span of looper time; with 0, only tasks
        // already due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    private fun waitUntil(what: String, condition: () -> Boolean) {
        // Uses a ten-second wall-clock deadline; past it, check throws with the name of what was
        // awaited.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Advances the looper 20 ms, then sleeps 5 ms so work off the main thread can
            // progress.
            idle(20)
            Thread.sleep(5)
        }
    }

    private fun startService(): AutoBookkeepingService =
        Robolectric.buildService(AutoBookkeepingService::class.java).create().startCommand(0, 1).also { controller = it }.get()

    private fun overlays(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java) as WindowManagerImpl).views

    /**
     * The menu is the newest overlay that holds both the save button and the category row; the
     * result is null once it is removed.
     */
    private fun menu(): View? = overlays().lastOrNull { it.findViewById<View>(R.id.tv_save) != null && it.findViewById<View>(R.id.cl_category) != null }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** WeChat shows its pay-success page: the window-state event with the page as its source. */
    private fun paySuccess(service: AutoBookkeepingService, vararg texts: String = arrayOf("支付成功", "肯德基", "￥25.50", "完成")) {
        // Builds a window-state event whose source node is what screen returns for these texts,
        // under the WeChat page class that the service reads.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).also {
            it.packageName = "com.tencent.mm"
            it.className = "com.tencent.mm.framework.app.UIPageFragmentActivity"
            Shadow.extract<ShadowAccessibilityRecord>(it).setSourceNode(screen("com.tencent.mm", *texts))
        })
    }

    private fun openMenu(service: AutoBookkeepingService): View {
        paySuccess(service)
        // The menu does not appear at once, so it is polled for.
        waitUntil("the menu") { menu() != null }
        return menu()!!
    }

    /**
     * Returns the newest shown dialog containing the given view id; the id tells the pickers
     * apart.
     */
    private fun shown(id: Int): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    @Test
    fun weChatPaySuccessOpensTheMenuWithItsAmountAndRemark() {
        // The page names no account: WeChat's own is taken, not the last of the list.
        TestUsers.insert(app, userId, "capital_basic", "id" to "k2", "name" to "招商银行", "capital_order" to 2)
        val menu = openMenu(startService())

        // The ￥ sign is stripped from ￥25.50, and the merchant name becomes the remark.
        assertEquals("25.50", menu.text(R.id.et_money))
        assertEquals("肯德基", menu.text(R.id.et_remark))
        assertEquals("微信", menu.text(R.id.tv_app_name))
        assertEquals("支出", menu.text(R.id.tv_transaction))
        // Book, category and account are the seeded b1, c1 and k1.
        assertEquals("日常", menu.text(R.id.tv_book))
        assertEquals("吃饭", menu.text(R.id.tv_category))
        assertEquals("微信零钱", menu.text(R.id.tv_account))
    }

    private fun rows(): List<List<String>> = TestUsers.query(
        app, userId, "SELECT money, remark, book_id, category_id, from_capital_id FROM transaction_basic WHERE remark!='旧账'"
    ) { c -> (0 until c.columnCount).map { c.getString(it) } }

    private fun Dialog.clickRow(position: Int) {
        // Idling first lets the RecyclerView lay out, so a holder exists at that position.
        idle()
        findViewById<RecyclerView>(R.id.rv_list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun clickPopup(id: Int) {
        // Transaction-type choices appear in a PopupWindow rather than a dialog, so they are found
        // through the application shadow.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun eachPickerChangesItsField() {
        val menu = openMenu(startService())

        menu.findViewById<View>(R.id.tv_account).performClick()
        // One seeded capital gives two rows, and row 0 is "无账户".
        waitUntil("the accounts") { shown(R.id.rv_list)?.findViewById<RecyclerView>(R.id.rv_list)?.adapter?.itemCount == 2 }
        shown(R.id.rv_list)!!.clickRow(0)
        assertEquals("无账户", menu.text(R.id.tv_account))

        menu.findViewById<View>(R.id.cl_category).performClick()
        waitUntil("the categories") { shown(R.id.rv_list) != null }
        idle()
        // ll_item_2 is the second category, 交通.
        shown(R.id.rv_list)!!.findViewById<View>(R.id.ll_item_2).performClick()
        idle()
        assertEquals("交通", menu.text(R.id.tv_category))

        menu.findViewById<View>(R.id.tv_transaction).performClick()
        // Switching to income clears the expense category chosen just before.
        clickPopup(R.id.tv_income)
        assertEquals("收入", menu.text(R.id.tv_transaction))
        assertEquals("", menu.text(R.id.tv_category))

        menu.findViewById<View>(R.id.tv_book).performClick()
        waitUntil("the books") { shown(R.id.cl_add_book)?.findViewById<RecyclerView>(R.id.rv_list)?.adapter?.itemCount == 2 }
        // Row 1 of the two books is 旅行.
        shown(R.id.cl_add_book)!!.clickRow(1)
        assertEquals("旅行", menu.text(R.id.tv_book))

        menu.findViewById<View>(R.id.tv_time).performClick()
        val timer = shown(R.id.year)!!
        // Wheel positions are indices: year 24 gives 2024, month 2 gives 03 and day 4 gives 05,
        // while hour 8 and minute 30 stay as they are.
        for ((wheel, item) in listOf(R.id.year to 24, R.id.month to 2, R.id.day to 4, R.id.hour to 8, R.id.min to 30)) {
            timer.findViewById<com.contrarywind.view.WheelView>(wheel).setCurrentItem(item)
        }
        // Clicking view_shadow closes the picker and applies the wheels' values.
        timer.findViewById<View>(R.id.view_shadow).performClick()
        idle()
        assertEquals("2024-03-05 08:30", menu.text(R.id.tv_time))

        menu.findViewById<View>(R.id.et_money).performClick()
        idle()
        // The amount and remark editors are the same ll_content dialog, and its input carries the
        // id et_remark in both.
        shown(R.id.ll_content)!!.apply { findViewById<TextView>(R.id.et_remark).text = "30" }.findViewById<View>(R.id.tv_save).performClick()
        menu.findViewById<View>(R.id.et_remark).performClick()
        idle()
        shown(R.id.ll_content)!!.apply { findViewById<TextView>(R.id.et_remark).text = "午饭" }.findViewById<View>(R.id.tv_save).performClick()
        idle()
        assertEquals(listOf("30", "午饭"), listOf(menu.text(R.id.et_money), menu.text(R.id.et_remark)))

        // The amount list offers the amount read from the screen.
        menu.findViewById<View>(R.id.tv_money_title).performClick()
        idle()
        // Position 0 holds the amount read from the page, 25.50, and choosing it replaces the
        // typed 30.
        shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_money_list)
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertEquals("25.50", menu.text(R.id.et_money))

        // A wrong-recognition report closes the menu.
        menu.findViewById<View>(R.id.tv_wrong).performClick()
        idle()
        // The report asks for confirmation, and tv_confirm then closes the menu.
        shown(R.id.tv_confirm)!!.findViewById<View>(R.id.tv_confirm).performClick()
        idle()
        assertNull(menu())
    }

    @Test
    fun saveWritesTheRowAndClosesTheMenu() {
        val menu = openMenu(startService())

        menu.findViewById<View>(R.id.tv_save).performClick()
        // The saved row and the menu's removal are awaited together.
        waitUntil("the row") { rows().isNotEmpty() && menu() == null }

        // 25.50 is stored as 2550 cents, with the menu's book, category and account.
        assertEquals(listOf(listOf("2550", "肯德基", "b1", "c1", "k1")), rows())
        // isShowingMenu is awaited on its own once the overlay is gone.
        waitUntil("the menu freed") { !AutoBookkeepingService.isShowingMenu }
    }

    @Test
    fun aSameBillAsksFirstCancelKeepsTheMenuConfirmSaves() {
        // 4.35 × 100 is 434.99999999999994 in doubles: the amount is still 435 cents.
        TestUsers.insert(app, userId, "transaction_basic", "id" to "t0", "book_id" to "b1", "money" to 435, "remark" to "旧账", "time" to System.currentTimeMillis())
        paySuccess(startService(), "支付成功", "肯德基", "￥4.35", "完成")
        waitUntil("the menu") { menu() != null }
        val menu = menu()!!

        menu.findViewById<View>(R.id.tv_save).performClick()
        // Saving does not write straight away; it shows the same-bill dialog.
        waitUntil("the same-bill question") { shown(R.id.tv_same_content) != null }
        shown(R.id.tv_same_content)!!.findViewById<View>(R.id.tv_cancel).performClick()
        // 700 ms of looper time passes, and still there is no row and the menu stays.
        idle(700)
        assertTrue(rows().isEmpty() && menu() != null)

        menu.findViewById<View>(R.id.tv_save).performClick()
        waitUntil("the same-bill question again") { shown(R.id.tv_same_content) != null }
        // That dialog's own save button writes the 435-cent row and closes the menu.
        shown(R.id.tv_same_content)!!.findViewById<View>(R.id.tv_save).performClick()
        waitUntil("the row") { rows().isNotEmpty() && menu() == null }
        assertEquals("435", rows().single()[0])
    }

    @Test
    fun cancelAndTheBackKeyCloseTheMenu() {
        val service = startService()
        openMenu(service).findViewById<View>(R.id.tv_cancel).performClick()
        idle()
        assertNull(menu())
        waitUntil("the menu freed") { !AutoBookkeepingService.isShowingMenu }

        // The same bill again is not offered twice; another one is.
        paySuccess(service)
        idle(300)
        assertNull(menu())
        // A different merchant and amount open a new menu.
        paySuccess(service, "支付成功", "瑞幸", "￥9.90", "完成")
        waitUntil("the next menu") { menu()?.text(R.id.et_money) == "9.90" }

        // As the system hands the service the key it filters (onKeyEvent is protected).
        android.accessibilityservice.AccessibilityService::class.java.getDeclaredMethod("onKeyEvent", KeyEvent::class.java).apply { isAccessible = true }
            .invoke(service, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // The back key closes the menu without writing anything.
        assertNull(menu())
        assertTrue(rows().isEmpty())
    }

    @Test
    fun aWindowOfNoKnownPageIsNotRead() {
        val service = startService()
        // A dialog of WeChat before any of its pages: its class name keeps the service's page unknown.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).also {
            it.packageName = "com.tencent.mm"
            it.className = "android.app.Dialog"
            Shadow.extract<ShadowAccessibilityRecord>(it).setSourceNode(screen("com.tencent.mm", "支付成功", "红包", "￥99.00", "完成"))
        })
        paySuccess(service)

        // The pay-success page that follows is read as usual, so the menu shows 25.50, not the
        // dialog's 99.00.
        waitUntil("the menu") { menu() != null }
        assertEquals("25.50", menu()!!.text(R.id.et_money))
    }

    /** Opens the app as a tap on the notification's action does, and gives its action's label. */
    private fun tap(action: android.app.Notification.Action): String {
        // setup takes the activity through its lifecycle to resumed, using the intent saved in the
        // action's PendingIntent.
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(action.actionIntent).savedIntent).setup()
        return action.title.toString()
    }

    @Test
    fun theNotificationsActionsPauseAndStartAnalysis() {
        // Clears StartupGuard's static application so initialize runs again for this test's app.
        StartupGuard::class.java.getDeclaredField("application").apply { isAccessible = true }.set(null, null)
        StartupGuard.initialize(app)
        val service = startService()
        // The service posts id 1111 with a pause action and an add-bill action, and its tap opens
        // MainActivity.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1111)
        assertEquals(listOf("暂停", "添加账单"), posted.actions.map { it.title.toString() })
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)

        // Pausing clears isStartService and turns the foreground notification's first action into
        // 开始; a pay-success page then opens no menu.
        tap(posted.actions[0])
        assertFalse(NotificationHelper.isStartService)
        val paused = shadowOf(service).lastForegroundNotification
        assertEquals("开始", paused.actions[0].title.toString())
        paySuccess(service)
        idle(300)
        assertNull(menu())

        // Starting again brings back 暂停 and lets the next page open the menu.
        tap(paused.actions[0])
        assertTrue(NotificationHelper.isStartService)
        assertEquals("暂停", shadowOf(service).lastForegroundNotification.actions[0].title.toString())
        openMenu(service)
    }

    @Test
    fun alipayAndUnionPayPagesAreReadByTheirChains() {
        val service = startService()
        val read = mutableListOf<String>()
        // Passes the page texts and package to analysisData; the callback records the chain's type
        // and the DTO's fields for each bill read.
        fun page(vararg texts: String, app: String = "com.eg.android.AlipayGphone") = service.analysisData(arrayListOf(*texts), app, "", "") { dto, type ->
            read += "$type ${dto.source} ${dto.transactionTemplateType} ${dto.money} ${dto.remark} ${dto.capital.name} ${dto.time > 0}"
        }

        // On Alipay's pay-success page the amount follows ￥, the merchant becomes the remark and
        // the account is the name after 付款方式.
        page("支付成功", "￥18.00", "便利店", "付款方式", "余额宝")
        // A bill-detail page showing -36.00 is read as a 36.00 expense, and its time is kept.
        page("星巴克", "-36.00", "交易成功", "支付时间", "2024-03-05 08:30:00", "付款方式", "花呗")
        // A bill page without a readable time offers nothing.
        page("星巴克", "-36.00", "交易成功")
        // A UnionPay refund of +￥18.00 reads as income, and with no account named it gets 无账户.
        page("交易详情", "退款", "+￥18.00", "交易时间", "2024-03-05 08:30:00", app = "com.unionpay")

        // There are only three lines, because the page without a time adds none.
        assertEquals(listOf(
            "ALI_PAY_SUCCESS ALIPAY EXPEND 18.00 便利店 余额宝 true",
            "ALI_BILL_DETAIL ALIPAY EXPEND 36.00 星巴克 花呗 true",
            "YUN_BILL_DETAIL UNION_PAY INCOME 18.00 退款 无账户 true"
        ), read)
    }
}
