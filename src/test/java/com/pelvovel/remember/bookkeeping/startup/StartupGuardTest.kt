/*
 * Exercises the startup_guard method channel as the Dart side reaches it: methods are invoked on
 * the Flutter engine of a MainActivity built with Robolectric, and Answer records the reply.
 * newProcess hands the process-wide guard this test's Application before each test. A mark
 * followed by ready in time clears the session records and never raises a dialog. A mark without
 * ready leads to a timeout dialog whose positive button shares a zip of the trace, a snapshot,
 * logcat and the app's own logs. An unknown method replies notImplemented, while a failure report
 * lands in the trace.
 */
package com.pelvovel.remember.bookkeeping.startup

import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import com.pelvovel.remember.bookkeeping.MainActivity
import com.pelvovel.remember.bookkeeping.TestUsers.waitFor
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.zip.ZipInputStream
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
import org.robolectric.shadows.ShadowAlertDialog

/** The startup_guard channel, called as the app's Dart side calls it, through MainActivity's engine. */
@RunWith(RobolectricTestRunner::class)
class StartupGuardTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Holds one folder per startup session with its trace; the tests read it to see records
     * written and dropped.
     */
    private val sessions = File(context.cacheDir, "startup-diagnostics/sessions")

    /** What the Dart side got back. */
    private class Answer : MethodChannel.Result {
        // Stays null when the handler has not replied by the time call() returns.
        var reply: String? = null
        override fun success(result: Any?) { reply = "success($result)" }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error($errorCode)" }
        override fun notImplemented() { reply = "notImplemented" }
    }

    @Before
    fun newProcess() {
        // On a device InitApplication starts the guard once per process; Robolectric keeps the
        // loaded StartupGuard across tests, each with a new Application, so the guard is given
        // this test's one as InitApplication gives it.
        StartupGuard::class.java.getDeclaredField("application").apply { isAccessible = true }.set(null, null)
        StartupGuard.initialize(context)
    }

    private fun call(activity: MainActivity, method: String, arguments: Map<String, Any>?): String? {
        val answer = Answer()
        activity.flutterEngine!!.dartSide.invokeMethod(StartupGuard.CHANNEL_NAME, method, arguments, answer)
        // Runs the main looper's due work, so a handler that replies there has done so before the
        // reply is read.
        shadowOf(getMainLooper()).idle()
        return answer.reply
    }

    @Test
    fun readyInTimeDropsTheDiagnosticsAndShowsNoDialog() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // Both calls answer success with a null result.
        assertEquals("success(null)", call(activity, "startup.mark", mapOf("stage" to "engine", "state" to "begin")))
        assertEquals("success(null)", call(activity, "startup.ready", mapOf("screen" to "home")))

        // The session's records were written, then deleted once ready came in time.
        waitFor(5_000) { sessions.list()?.takeIf { it.isEmpty() } }
        // Past the 15 s timeout: no dialog.
        val pastTimeout = System.currentTimeMillis() + 16_000
        // Unit once the wall clock is past pastTimeout and null before, so waitFor blocks until
        // the timeout would have fired.
        waitFor(20_000) { Unit.takeIf { System.currentTimeMillis() > pastTimeout } }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun noReadyShowsTheTimeoutDialogWhoseShareZipsTheRecords() {
        // A log of the app's log writer (filesDir/autoBookKeeping/log) goes into the archive too.
        File(context.filesDir, "autoBookKeeping/log/20240101000000.log").apply { parentFile!!.mkdirs() }.writeText("analysis")
        // The controller is kept so the chooser can be read from this activity's started
        // activities.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        call(controller.get(), "startup.mark", mapOf("stage" to "engine", "state" to "begin"))

        // Nothing calls startup.ready, so the guard's timeout raises the dialog; waitFor returns
        // it once it exists.
        val dialog = waitFor(20_000) { ShadowAlertDialog.getLatestAlertDialog() }
        assertEquals("启动超时", shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val chooser = waitFor(10_000) { shadowOf(controller.get()).nextStartedActivity }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/zip", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.pelvovel.remember.bookkeeping.startup_diagnostics.fileprovider", uri.authority)
        // The provider shares cacheDir/startup-diagnostics/share as "startup_diagnostics".
        assertEquals("startup_diagnostics", uri.pathSegments.first())
        // The archive's file name is the uri's last segment under the shared folder.
        val archive = File(context.cacheDir, "startup-diagnostics/share/${uri.lastPathSegment}")
        // Reads each entry's text into a map keyed by its path in the archive; the sequence ends
        // when nextEntry gives null.
        val entries = ZipInputStream(archive.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes().decodeToString() }
        }
        val trace = entries.getValue("startup/startup_trace.jsonl")
        assertTrue(trace, trace.contains("\"stage\":\"engine\",\"state\":\"begin\""))
        assertTrue(trace, trace.contains("\"stage\":\"startup.timeout\""))
        // The snapshot names the last mark made, stage and state joined by a dot.
        assertTrue(entries.getValue("startup/timeout_snapshot.txt").contains("lastStage=engine.begin"))
        assertTrue(entries.keys.toString(), "startup/current_process_logcat.txt" in entries)
        // The log file planted above comes back unchanged under logs/auto_bookkeeping.
        assertEquals("analysis", entries["logs/auto_bookkeeping/20240101000000.log"])
    }

    @Test
    fun anUnknownMethodIsNotImplementedAndAFailureReportIsRecorded() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // A method the guard does not handle replies notImplemented rather than failing the call.
        assertEquals("notImplemented", call(activity, "startup.unknown", null))
        assertEquals("success(null)", call(activity, "startup.failure", mapOf(
            "errorType" to "StateError", "message" to "no user", "stackTrace" to "#0 main", "stage" to "user.load"
        )))

        // Waits for the only session folder's trace to hold the failure record.
        val trace = waitFor(5_000) {
            sessions.listFiles()?.singleOrNull()?.resolve("startup_trace.jsonl")?.takeIf { it.readText().contains("failure") }
        }.readText()
        // The record marks its source as dart and puts errorType: message, a newline and the stack
        // trace into details.
        assertTrue(trace, trace.contains(
            "\"source\":\"dart\",\"stage\":\"user.load\",\"state\":\"failure\",\"details\":\"StateError: no user\\n#0 main\""
        ))
    }
}
