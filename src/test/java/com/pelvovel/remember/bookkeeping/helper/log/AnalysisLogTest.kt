/*
 * Sends a window-state event for a chat screen to the accessibility service, then reads today's
 * log file to check that the analysis wrote its lines there. Finally it opens the log dialog with
 * those lines and checks that its list shows them, row for row.
 */
package com.pelvovel.remember.bookkeeping.helper.log

import android.app.Application
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.accessibility.selecttospeak.SelectToSpeakService
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.TestUsers
import com.pelvovel.remember.bookkeeping.auto.screen
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AnalysisLogTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Before
    fun freshStores() = TestUsers.resetStores()

    @Test
    fun anAnalysisWritesItsLinesToTodaysFileAndTheLogDialogListsThem() {
        TestUsers.newUser(context)
        val controller = Robolectric.buildService(SelectToSpeakService::class.java).create()
        val service = controller.get()
        // The active window is a chat screen with three texts and no payment, so the test only
        // checks that its contents get logged.
        shadowOf(service).setRootInActiveWindow(screen("com.tencent.mm", "张三", "晚上一起吃饭吗", "发送"))
        // The event carries the same package as the window plus an activity class name, like a
        // real switch to that screen.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).also {
            it.packageName = "com.tencent.mm"
            it.className = "com.tencent.mm.ui.LauncherUI"
        })

        // Log file names begin with the date in yyyy_MM_dd form, in the default time zone.
        // singleOrNull yields nothing if two files share the prefix.
        val today = SimpleDateFormat("yyyy_MM_dd").format(Date())
        // Polls because logging is asynchronous, waiting until today's file holds the line that
        // lists the window's texts in screen order.
        val lines = TestUsers.waitFor {
            File(context.filesDir, "autoBookKeeping/log").listFiles()?.singleOrNull { it.name.startsWith(today) }
                ?.readLines()?.takeIf { it.any { line -> line.contains("内容：[张三, 晚上一起吃饭吗, 发送]") } }
        }
        // Every line carries the tag and the INFO level. The first line is the service's event
        // record, so the event is logged before the contents.
        assertTrue(lines.joinToString("\n"), lines.all { it.contains(" [AutoBookKeeping]  [INFO] ") })
        assertTrue(lines.first(), lines.first().contains("[AutoBookkeepingAccessibilityService]事件："))

        // showLog receives a copy of the lines, not the list read from the file.
        AnalysisDataShowHelper.showLog(service, ArrayList(lines))
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_list)
        // The RecyclerView lays out rows after the dialog shows, so the test waits until the first
        // row exists.
        TestUsers.waitFor { list.getChildAt(0) }
        assertEquals(lines, (list.adapter as LogAdapter).data)
        assertEquals(lines.first(), (list.getChildAt(0) as TextView).text.toString())
        controller.destroy()
    }
}
