/*
 * Drives the bookkeeping window end to end under Robolectric. setUp seeds a fresh user with two
 * books, five categories and two accounts. openWindow hands a payment result to
 * SelectToSpeakService and waits until the window has matched a book, an account and a category;
 * each test then works one editor and saves. The window is the shown dialog that holds view_pager,
 * a picker is the newest shown dialog that holds its own view, and every wait advances the main
 * looper. save() returns only once transaction_basic has a row, and row() demands exactly one, so
 * each test also proves it saved once.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.app.Application
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bigkoo.pickerview.R as PickerR
import com.contrarywind.view.WheelView
import com.google.android.accessibility.selecttospeak.SelectToSpeakService
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.TestUsers
import com.pelvovel.remember.bookkeeping.auto.AutoBookkeepingAccessibilityService
import com.pelvovel.remember.bookkeeping.auto.data.AnalyzerType
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.TransactionMoney
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartSide
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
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
import org.robolectric.shadows.ShadowDialog

/**
 * Every editor of the bookkeeping window, by clicks on the window that SelectToSpeakService opens
 * for a recognised payment, checked on screen and in the row that Save writes.
 */
@RunWith(RobolectricTestRunner::class)
class BookkeepingTransactionWindowTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A whole-second time a minute in the past, used as the payment's time: a start at
     * 1_700_000_123_456 ms gives 1_700_000_123_000 − 60_000 = 1_700_000_063_000.
     */
    private val time = System.currentTimeMillis() / 1000 * 1000 - 60_000
    private lateinit var userId: String
    /**
     * Null until the first openWindow of a test builds and creates the service; later calls in the
     * same test reuse it, and tearDown destroys it.
     */
    private var service: ServiceController<SelectToSpeakService>? = null

    @Before
    fun setUp() {
        TestUsers.resetStores()
        userId = TestUsers.newUser(app)
        TestUsers.insert(app, userId, "book", "id" to "b1", "name" to "日常", "book_order" to 1)
        TestUsers.insert(app, userId, "book", "id" to "b2", "name" to "旅行", "book_order" to 2)
        // Type 2 categories are the ones the payment page (pager page 0) offers and type 1 those
        // of the income page (page 1), as the tests below pick them.
        category("c1", "b1", "吃饭", 2, 1)
        category("c1a", "b1", "早餐", 2, 1, parent = "c1")
        category("c2", "b1", "交通", 2, 2)
        category("i1", "b1", "工资", 1, 1)
        category("d1", "b2", "门票", 2, 1)
        // openWindow expects the payment's account token to resolve to k1; k2 has no card number.
        TestUsers.insert(app, userId, "capital_basic", "id" to "k1", "name" to "招商银行", "card_no" to "6222001234", "capital_order" to 1)
        TestUsers.insert(app, userId, "capital_basic", "id" to "k2", "name" to "现金", "capital_order" to 2)
    }

    @After
    fun tearDown() {
        service?.destroy()
        FlutterAppDelegateProvider.uninstall()
    }

    /**
     * Adds a category row for the current user; an empty parent makes it top-level, while c1a
     * passes c1 to sit under it.
     */
    private fun category(id: String, book: String, name: String, type: Int, order: Int, parent: String = "") =
        TestUsers.insert(app, userId, "category", "id" to id, "book_id" to book, "name" to name, "type" to type,
            "category_order" to order, "parent_id" to parent)

    /**
     * A recognised payment with the default amount 12.34, a remark and one account token; dateTime
     * = null gives a result without a time, and discount is a decimal string.
     */
    private fun payment(platform: Platform = Platform.JING_DONG, money: String = "12.34", discount: String = "", dateTime: Long? = time) =
        TransactionAnalyzerResult(
            platform = platform,
            analyzerType = AnalyzerType.PAY_RESULT,
            source = mapOf("money" to money),
            type = TransactionType.PAY,
            money = TransactionMoney(value = money, source = "¥$money"),
            discount = discount,
            fromCapitalTokens = listOf("招商银行(1234)"),
            remark = "餐厅",
            dateTime = dateTime,
        )

    /**
     * Advances the main looper's clock by millis and runs every task that falls due; with 0 it
     * runs only what is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Alternates 20 ms looper steps with 5 ms real sleeps, so both posted UI work and background
     * threads move on; after 30 s of wall-clock time it fails with the given description.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(20)
            Thread.sleep(5)
        }
    }

    /**
     * The newest showing dialog that holds the view id, or null; with pickers stacked on the
     * window, a picker's own id finds the picker and view_pager finds the window.
     */
    private fun shown(view: Int): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(view) != null }

    /**
     * Throws when the window is not showing, so find and text fail at once instead of searching a
     * picker.
     */
    private val window get() = shown(R.id.view_pager)!!

    private fun <T : View> find(id: Int): T = window.findViewById(id)

    private fun text(id: Int) = find<TextView>(id).text.toString()

    /** Opens the window for a recognised payment and waits for its matched book, account and category. */
    private fun openWindow(result: TransactionAnalyzerResult = payment()): SelectToSpeakService {
        // Reuses the running service when a test sends a second result; otherwise builds and
        // creates it.
        val started = service?.get()
            ?: Robolectric.buildService(SelectToSpeakService::class.java).create().also { service = it }.get()
        started.onAnalyzeResult(result)
        // Ready only when the book, the matched account and some shown, selected view whose id
        // name starts with ll_item_ (the preselected category) are all in place.
        waitUntil("the window with book, account and category") {
            shown(R.id.view_pager) != null && text(R.id.tv_book) == "日常" && text(R.id.tv_capital) == "招商银行(1234)" &&
                all(window.window!!.decorView).any { it.isSelected && it.isShown && name(it).startsWith("ll_item_") }
        }
        return started
    }

    private fun engine(): FlutterEngine = FlutterEngine(app).also {
        // Installs the engine's method channel as the app delegate channel; tearDown calls
        // uninstall after every test.
        FlutterAppDelegateProvider.setup(FlutterAppDelegateProvider.createMethodChannel(it.dartExecutor))
    }

    /**
     * View.NO_ID has no resource entry, and getResourceEntryName throws for an id it does not
     * know, so such views get an empty name.
     */
    private fun name(view: View) = if (view.id == View.NO_ID) "" else view.resources.getResourceEntryName(view.id)

    /**
     * Depth-first with each view before its children, the given view first; a plain View gives a
     * list of one.
     */
    private fun all(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private fun textView(root: View, text: String): TextView? =
        all(root).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text }

    /** Clicks the row (the list item) that shows [text] in the dialog that shows it. */
    private fun clickRow(text: String) {
        idle()
        // The newest showing dialog with that exact text, which is the picker on top of the
        // window.
        val dialog = ShadowDialog.getShownDialogs().last { it.isShowing && textView(it.window!!.decorView, text) != null }
        var view: View = textView(dialog.window!!.decorView, text)!!
        // Climbs from the label to the RecyclerView's direct child, the row that takes the click;
        // a text outside any RecyclerView climbs past the decor view and fails on the cast.
        while (view.parent !is RecyclerView) view = view.parent as View
        view.performClick()
        idle()
    }

    /** The category pages of the pager, and the transfer page. */
    private fun page(index: Int): View {
        // ViewPager2 hosts its pages in a RecyclerView that is its first child; the holder is
        // null, and !! throws, when that page has not been laid out.
        val recycler = find<ViewPager2>(R.id.view_pager).getChildAt(0) as RecyclerView
        return recycler.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /**
     * Clicks the parent of the category's label, the grid item; throws when the page shows no such
     * name.
     */
    private fun clickCategory(page: Int, name: String) {
        (textView(page(page), name)!!.parent as View).performClick()
        idle()
    }

    /**
     * The default 700 ms of looper time lets pickers open; keypad and toggle clicks pass 0 to run
     * only what is due at once.
     */
    private fun click(id: Int, wait: Long = 700) {
        find<View>(id).performClick()
        idle(wait)
    }

    private fun clickTab(title: String) {
        // The 1 s idle lets the pager settle on the chosen page.
        textView(find(R.id.magic_indicator), title)!!.performClick()
        idle(1000)
    }

    private fun save() {
        window.findViewById<View>(R.id.tv_save).performClick()
        // Waits for a row, so save() suits only clicks meant to succeed; refused saves use
        // click(R.id.tv_save) and read toasts().
        waitUntil("the row") { rows().isNotEmpty() }
    }

    /**
     * Texts of every tv_success dialog ShadowDialog has recorded, oldest first, so last() is the
     * newest message.
     */
    private fun toasts(): List<String> = ShadowDialog.getShownDialogs()
        .mapNotNull { it.findViewById<TextView>(R.id.tv_success)?.text?.toString() }

    private fun rows(): List<Map<String, String>> = TestUsers.query(
        app, userId, "SELECT * FROM transaction_basic"
    ) { c -> (0 until c.columnCount).associate { c.getColumnName(it) to c.getString(it) } }

    /**
     * Fails on no row or more than one.
     */
    private fun row() = rows().single()

    @Test
    fun keypadWorksOutTheAmount() {
        openWindow()

        click(R.id.tv_money)
        assertEquals(View.VISIBLE, find<View>(R.id.calculator_view).visibility)
        // A long press on delete clears the amount, leaving the hint.
        find<View>(R.id.fl_delete).performLongClick()
        assertEquals(View.VISIBLE, find<View>(R.id.tv_money_hint).visibility)
        // Keys 12.5−2×3÷4: each operator first folds the pending sum, so × turns 12.5−2 into 10.5
        // and ÷ turns 10.5×3 into 31.5, leaving 31.5÷4.
        for (id in listOf(R.id.tv_1, R.id.tv_2, R.id.tv_dot, R.id.tv_5, R.id.fl_operator_sub, R.id.tv_2,
            R.id.fl_operator_mul, R.id.tv_3, R.id.fl_operator_div, R.id.tv_4)) click(id, 0)
        assertEquals("31.5÷4", text(R.id.tv_money))
        click(R.id.tv_complete, 0)
        // 31.5 ÷ 4 = 7.875, shown rounded to two places as 7.88.
        assertEquals("7.88", text(R.id.tv_money))
        assertEquals(View.GONE, find<View>(R.id.calculator_view).visibility)
        click(R.id.tv_money)
        // Delete drops the last digit, 7.88 → 7.8, and 9 then makes 7.89.
        click(R.id.fl_delete, 0)
        click(R.id.tv_9, 0)
        click(R.id.fl_operator_add, 0)
        click(R.id.tv_1, 0)
        assertEquals("7.89+1", text(R.id.tv_money))
        save()

        // Save works out the pending 7.89+1 = 8.89 and stores it in cents.
        assertEquals("889", row()["money"])
    }

    @Test
    fun incomeTabBooksAnIncome() {
        openWindow()

        clickTab("收入")
        assertEquals(View.GONE, find<View>(R.id.tv_reimbursement).visibility)
        clickCategory(1, "工资")
        save()

        // An income keeps no source account and puts the matched account k1 on the receiving side.
        assertEquals(listOf("9", "i1", "", "k1"), row().let { listOf(it["type"], it["category_id"], it["from_capital_id"], it["to_capital_id"]) })
    }

    @Test
    fun transferTabAsksForTwoDifferentAccounts() {
        openWindow()

        clickTab("转账")
        assertEquals(View.GONE, find<View>(R.id.tv_capital).visibility)
        click(R.id.tv_save)
        // A transfer with no source account is refused with this toast and writes no row.
        assertEquals(app.getString(R.string.auto_bookkeeping_toast_choice_from_capital), toasts().last())
        (page(2).findViewById<View>(R.id.ll_transfer_from)).performClick()
        clickRow("招商银行(1234)")
        (page(2).findViewById<View>(R.id.ll_transfer_to)).performClick()
        clickRow("招商银行(1234)")
        // Choosing the source account as target too is refused: the toast shows and the target
        // stays on no account.
        assertEquals(app.getString(R.string.auto_bookkeeping_toast_same_capital), toasts().last())
        assertEquals("无账户", page(2).findViewById<TextView>(R.id.tv_transfer_to_value).text.toString())
        (page(2).findViewById<View>(R.id.ll_transfer_to)).performClick()
        clickRow("现金")
        assertEquals("招商银行(1234)", page(2).findViewById<TextView>(R.id.tv_transfer_from_value).text.toString())
        assertEquals("现金", page(2).findViewById<TextView>(R.id.tv_transfer_to_value).text.toString())
        save()

        // A transfer has no category and stores both accounts, k1 out and k2 in.
        assertEquals(listOf("2", "", "k1", "k2"), row().let { listOf(it["type"], it["category_id"], it["from_capital_id"], it["to_capital_id"]) })
    }

    @Test
    fun categoryGridPicksParentsAndChildren() {
        openWindow()

        clickCategory(0, "交通")
        // A click selects the category item itself, the label's parent.
        assertTrue(textView(page(0), "交通")!!.parent.let { (it as View).isSelected })
        clickCategory(0, "吃饭")
        // 早餐 is found only after 吃饭 is clicked, and saving keeps the child c1a rather than its
        // parent.
        clickCategory(0, "早餐")
        save()

        assertEquals("c1a", row()["category_id"])
    }

    @Test
    fun accountPickerOffersNoAccountFirst() {
        openWindow()

        click(R.id.tv_capital)
        clickRow("现金")
        assertEquals("现金", text(R.id.tv_capital))
        click(R.id.tv_capital)
        // The account list is the first RecyclerView in the newest dialog holding rv_list; its
        // first item is the no-account choice.
        val rows = (all(shown(R.id.rv_list)!!.window!!.decorView).first { it is RecyclerView } as RecyclerView)
        assertEquals("无账户", (all(rows.getChildAt(0)).first { name(it) == "tv_debit_account_name" } as TextView).text.toString())
        rows.getChildAt(0).performClick()
        idle()
        assertEquals("无账户", text(R.id.tv_capital))
        save()

        // No account is stored as an empty id.
        assertEquals("", row()["from_capital_id"])
    }

    @Test
    fun bookPickerSwitchesTheCategories() {
        openWindow()

        click(R.id.tv_book)
        clickRow("旅行")
        assertEquals("旅行", text(R.id.tv_book))
        // Book b2 has only 门票, so b1's categories leave page 0.
        assertNull(textView(page(0), "吃饭"))
        clickCategory(0, "门票")
        save()

        assertEquals(listOf("b2", "d1"), row().let { listOf(it["book_id"], it["category_id"]) })
    }

    /**
     * Adds a book through the book picker's add entry and waits until the window shows it as the
     * current book.
     */
    private fun addBook(name: String) {
        click(R.id.tv_book)
        shown(R.id.cl_add_book)!!.findViewById<View>(R.id.cl_add_book).performClick()
        idle()
        val add = shown(R.id.et_book_name)!!
        add.findViewById<EditText>(R.id.et_book_name).setText(name)
        add.findViewById<View>(R.id.tv_save).performClick()
        waitUntil("the new book") { text(R.id.tv_book) == name }
    }

    @Test
    fun newBookIsInsertedNativelyWhenDartDoesNotAnswer() {
        val engine = engine()
        openWindow()

        addBook("出差")
        // 零食 is not seeded, so it comes with the book the window creates itself when the Dart side
        // gives no answer; the engine still records one createAndSelectAutoBook call.
        clickCategory(0, "零食")
        save()

        val book = TestUsers.query(app, userId, "SELECT id FROM book WHERE name='出差'") { it.getString(0) }.single()
        val category = TestUsers.query(app, userId, "SELECT id FROM category WHERE book_id=? AND name='零食'", book) { it.getString(0) }.single()
        assertEquals(listOf(book, category), row().let { listOf(it["book_id"], it["category_id"]) })
        assertEquals(1, engine.dartSide.getReceivedCalls(DartSide.APP_DELEGATE_CHANNEL, "createAndSelectAutoBook").size)
    }

    @Test
    fun newBookComesFromDartWhenItAnswers() {
        val engine = engine()
        engine.dartSide.setAnswer(DartSide.APP_DELEGATE_CHANNEL, "createAndSelectAutoBook") { call, result ->
            TestUsers.insert(app, userId, "book", "id" to "b3", "name" to call.argument<String>("name"))
            category("d3", "b3", "差旅", 2, 1)
            // The reply gives the new book's id and name and its categories keyed by category type
            // as text, here one type 2 category.
            result.success(mapOf("id" to "b3", "name" to call.argument<String>("name"),
                "categoryMap" to mapOf("2" to listOf(mapOf("id" to "d3", "bookId" to "b3", "type" to 2, "name" to "差旅")))))
        }
        openWindow()

        addBook("出差")
        clickCategory(0, "差旅")
        save()

        assertEquals(listOf("b3", "d3"), row().let { listOf(it["book_id"], it["category_id"]) })
        // Only the book the Dart side inserted exists, so the window added none of its own.
        assertEquals(1, TestUsers.query(app, userId, "SELECT id FROM book WHERE name='出差'") { it.getString(0) }.size)
    }

    @Test
    fun timePickerSetsTheTime() {
        // A payment page without a time: the window asks for one before it saves.
        openWindow(payment(dateTime = null))
        click(R.id.tv_save)
        // With no time in the result, saving is refused with this toast.
        assertEquals("请选择时间", toasts().last())

        click(R.id.tv_time)
        val picker = shown(PickerR.id.btnSubmit)!!
        // Item 2024 − 2000 = 24 on the first wheel; the wait below checks that the shown time then
        // starts with 2024-.
        all(picker.window!!.decorView).filterIsInstance<WheelView>().first().setCurrentItem(2024 - 2000)
        picker.findViewById<View>(PickerR.id.btnSubmit).performClick()
        waitUntil("the window with the chosen time") {
            shown(R.id.view_pager)?.findViewById<TextView>(R.id.tv_time)?.text?.startsWith("2024-") == true
        }
        val shownTime = text(R.id.tv_time)
        save()

        // The stored time is epoch milliseconds and, formatted with two spaces between date and
        // time, must equal the text shown.
        assertEquals(shownTime, SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(Date(row()["time"]!!.toLong())))
    }

    @Test
    fun remarkPickerSetsTheRemark() {
        openWindow()

        click(R.id.et_remark)
        val picker = shown(R.id.et_content)!!
        // The remark picker opens filled with the result's remark.
        assertEquals("餐厅", picker.findViewById<EditText>(R.id.et_content).text.toString())
        picker.findViewById<EditText>(R.id.et_content).setText("和同事午饭")
        picker.findViewById<View>(R.id.tv_save).performClick()
        idle()
        assertEquals("和同事午饭", text(R.id.et_remark))
        save()

        assertEquals("和同事午饭", row()["remark"])
    }

    @Test
    fun discountPickerSetsTheDiscount() {
        openWindow()

        click(R.id.tv_discount)
        val picker = shown(R.id.et_content)!!
        picker.findViewById<EditText>(R.id.et_content).setText("2.5")
        picker.findViewById<View>(R.id.tv_save).performClick()
        idle()
        assertEquals("优惠 ￥2.5", text(R.id.tv_discount))
        save()

        // 2.5 is stored in cents as 250.
        assertEquals("250", row()["discount"])
    }

    @Test
    fun switchesMarkReimbursementAndExclusions() {
        openWindow()
        // A fresh payment starts with budget and income/pay selected and reimbursement off.
        assertTrue(find<View>(R.id.tv_budget).isSelected && find<View>(R.id.tv_income_pay).isSelected)

        click(R.id.tv_reimbursement, 0)
        click(R.id.tv_budget, 0)
        click(R.id.tv_income_pay, 0)
        assertTrue(find<View>(R.id.tv_reimbursement).isSelected)
        assertFalse(find<View>(R.id.tv_budget).isSelected || find<View>(R.id.tv_income_pay).isSelected)
        save()

        // These three toggles give type 3, transaction_status 1 and excluded 3 in the stored row.
        assertEquals(listOf("3", "1", "3"), row().let { listOf(it["type"], it["transaction_status"], it["excluded"]) })
    }

    @Test
    fun panelCollapsesAndExpands() {
        openWindow()
        val panel = listOf(R.id.view_pager, R.id.flex_layout, R.id.ll_remark)

        click(R.id.ll_down, 0)
        // One click on ll_down hides view_pager, flex_layout and ll_remark; a second shows them
        // again.
        assertTrue(panel.all { find<View>(it).visibility == View.GONE })
        click(R.id.ll_down, 0)
        assertTrue(panel.all { find<View>(it).visibility == View.VISIBLE })
        click(R.id.ll_down, 0)
        save()
        // Saving with the panel collapsed keeps the category preselected at open, c1.
        assertEquals("c1", row()["category_id"])
    }

    @Test
    fun alipayResultWhileOpenUpdatesAmountAndDiscount() {
        val service = openWindow(payment(Platform.ALIPAY, "12.34", "1.00"))
        assertEquals("优惠 ￥1.00", text(R.id.tv_discount))

        // A second result from the same platform while the window is open updates the amount and
        // discount shown in it.
        service.onAnalyzeResult(payment(Platform.ALIPAY, "10.34", "2.00"))
        waitUntil("the new amount") { text(R.id.tv_money) == "10.34" }
        assertEquals("优惠 ￥2.00", text(R.id.tv_discount))
        save()

        // 12.34 and 1.00 are replaced; only the newer 10.34 and 2.00 are saved, in cents.
        assertEquals(listOf("1034", "200"), row().let { listOf(it["money"], it["discount"]) })
    }
}
