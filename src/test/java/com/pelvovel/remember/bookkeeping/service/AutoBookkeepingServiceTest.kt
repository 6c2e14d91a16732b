package com.pelvovel.remember.bookkeeping.service

import android.app.Application
import android.app.Dialog
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerImpl
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.TestUsers
import com.pelvovel.remember.bookkeeping.auto.screen
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider
import com.pelvovel.remember.bookkeeping.helper.NotificationHelper
import com.pelvovel.remember.bookkeeping.manager.FloatingManager
import java.time.Duration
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The older service: a payment window it reads opens its own menu, where the bill is edited and saved. */
@RunWith(RobolectricTestRunner::class)
class AutoBookkeepingServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var userId: String
    private var controller: ServiceController<AutoBookkeepingService>? = null

    @Before
    fun setUp() {
        // Process-wide state that outlives a test in the same sandbox.
        AutoBookkeepingService.isShowingMenu = false
        AutoBookkeepingService.lastTransactionDTO = null
        AutoBookkeepingService.mClassName = ""
        NotificationHelper.isStartService = true
        NotificationHelper.notificationManager = null
        for (owner in listOf(FlutterAppDelegateProvider::class.java, FloatingManager::class.java)) {
            owner.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        userId = TestUsers.newUser(app)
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(20)
            Thread.sleep(5)
        }
    }

    private fun startService(): AutoBookkeepingService =
        Robolectric.buildService(AutoBookkeepingService::class.java).create().startCommand(0, 1).also { controller = it }.get()

    private fun overlays(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java) as WindowManagerImpl).views

    private fun menu(): View? = overlays().lastOrNull { it.findViewById<View>(R.id.tv_save) != null && it.findViewById<View>(R.id.cl_category) != null }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** WeChat shows its pay-success page: the window-state event with the page as its source. */
    private fun paySuccess(service: AutoBookkeepingService, vararg texts: String = arrayOf("支付成功", "肯德基", "￥25.50", "完成")) {
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).also {
            it.packageName = "com.tencent.mm"
            it.className = "com.tencent.mm.framework.app.UIPageFragmentActivity"
            Shadow.extract<ShadowAccessibilityRecord>(it).setSourceNode(screen("com.tencent.mm", *texts))
        })
    }

    private fun openMenu(service: AutoBookkeepingService): View {
        paySuccess(service)
        waitUntil("the menu") { menu() != null }
        return menu()!!
    }

    private fun shown(id: Int): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    @Test
    fun weChatPaySuccessOpensTheMenuWithItsAmountAndRemark() {
        val menu = openMenu(startService())

        assertEquals("25.50", menu.text(R.id.et_money))
        assertEquals("肯德基", menu.text(R.id.et_remark))
        assertEquals("微信", menu.text(R.id.tv_app_name))
        assertEquals("支出", menu.text(R.id.tv_transaction))
        assertEquals("日常", menu.text(R.id.tv_book))
        assertEquals("吃饭", menu.text(R.id.tv_category))
        assertEquals("微信零钱", menu.text(R.id.tv_account))
    }
}
