package com.pelvovel.remember.bookkeeping.auto

import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.pelvovel.remember.bookkeeping.auto.data.AnalyzerType
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType
import com.pelvovel.remember.bookkeeping.service.LifecycleAutoBookkeepingAccessibilityService
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Stands in for SelectToSpeakService (not in the build yet): records what reaches onAnalyzeResult. */
class RecordingService : LifecycleAutoBookkeepingAccessibilityService() {
    val results = CopyOnWriteArrayList<TransactionAnalyzerResult>()

    override fun onAnalyzeResult(analyzerResult: TransactionAnalyzerResult) {
        results += analyzerResult
    }

    override fun createLogger(): AutoLogger = object : AutoLogger {
        override fun isOpenLog() = true
        override fun setOpenLog(isOpenLog: Boolean) {}
        override fun info(message: String) {}
        override fun error(message: String, e: Throwable?) {}
    }
}

@RunWith(RobolectricTestRunner::class)
class AutoBookkeepingAccessibilityServiceTest {
    private val wechat = "com.tencent.mm"
    private val paySuccessPage = "com.tencent.mm.framework.app.UIPageFragmentActivity"
    private val controller = Robolectric.buildService(RecordingService::class.java).create()
    private val service = controller.get()

    @After
    fun tearDown() {
        controller.destroy()
        AutoBookkeepingAccessibilityService.lastAnalyzerResult = null
        AutoBookkeepingAccessibilityService.analysisIO = false
    }

    private fun show(window: AccessibilityNodeInfo, packageName: String, page: String) {
        shadowOf(service).setRootInActiveWindow(window)
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).also {
            it.packageName = packageName
            it.className = page
        })
    }

    private fun paySuccessWindow(packageName: String = wechat) = screen(packageName, "支付成功", "肯德基", "￥25.50", "完成")

    @Test
    fun weChatPaySuccessWindowReachesOnAnalyzeResult() {
        val before = System.currentTimeMillis()
        show(paySuccessWindow(), wechat, paySuccessPage)
        idleMainUntil { service.results.isNotEmpty() }

        val result = service.results.first()
        assertEquals(Platform.WECHAT, result.platform)
        assertEquals(AnalyzerType.PAY_RESULT, result.analyzerType)
        assertEquals(TransactionType.PAY, result.type)
        assertEquals("25.50", result.money.value)
        assertEquals("肯德基", result.remark)
        assertTrue(result.dateTime!! in before..System.currentTimeMillis())
    }

    @Test
    fun nothingIsOfferedForNoPaymentExcludedPlatformOrUnknownPackage() {
        show(screen(wechat, "张三", "晚上一起吃饭吗", "发送"), wechat, "com.tencent.mm.ui.LauncherUI")
        show(paySuccessWindow("com.example.notes"), "com.example.notes", paySuccessPage)
        service.updateExcludingAutoPlatforms(listOf(wechat))
        show(paySuccessWindow(), wechat, paySuccessPage)
        idleMainUntil(500)

        assertTrue(service.results.isEmpty())
    }

    @Test
    fun bookedBillIsNotOfferedAgainUntilItsPageIsLeft() {
        AutoBookkeepingAccessibilityService.analysisIO = true
        show(paySuccessWindow(), wechat, paySuccessPage)
        idleMainUntil { service.results.isNotEmpty() }
        // what SelectToSpeakService does once the bill is saved
        AutoBookkeepingAccessibilityService.lastAnalyzerResult = service.results.first()
        service.results.clear()

        show(paySuccessWindow(), wechat, paySuccessPage)
        idleMainUntil(500)
        assertTrue(service.results.isEmpty())

        show(screen(wechat, "张三", "发送"), wechat, "com.tencent.mm.ui.LauncherUI")
        idleMainUntil { AutoBookkeepingAccessibilityService.lastAnalyzerResult == null }
        assertNull(AutoBookkeepingAccessibilityService.lastAnalyzerResult)
        show(paySuccessWindow(), wechat, paySuccessPage)
        idleMainUntil { service.results.isNotEmpty() }
        assertEquals("25.50", service.results.first().money.value)
    }

    @Test
    fun intervalModeReadsTheActiveWindowUntilPaused() {
        service.updateAutoAnalyzeTriggerConfig(AutoBookkeepingAccessibilityService.AutoAnalyzeTriggerMode.INTERVAL, 50)
        show(paySuccessWindow(), wechat, paySuccessPage)
        idleMainUntil { service.results.isNotEmpty() }
        assertTrue(service.results.isNotEmpty())

        service.pause()
        idleMainUntil(300)
        service.results.clear()
        idleMainUntil(300)
        assertTrue(service.results.isEmpty())
    }
}
