/*
 * Checks the automatic-bookkeeping log writer on real files in filesDir/autoBookKeeping/log. The
 * top-level infoLog and errorLog write only after initLog. A writer's write picks a file that
 * still has room, and first removes expired files and the oldest ones past the total. Test files
 * get exact sizes and modification times before the writer runs, and every check waits for the
 * written line to appear.
 */
package com.pelvovel.remember.bookkeeping.utils

import android.app.Application
import com.pelvovel.remember.bookkeeping.TestUsers
import java.io.File
import java.io.RandomAccessFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AutoBookKeepingLogWriterTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val logDir get() = File(context.filesDir, "autoBookKeeping/log")
    private val mib = 1024 * 1024L

    @Before
    fun freshWriter() = TestUsers.resetStores()

    /**
     * Makes a zero-filled file of exactly size bytes with the given modification time, creating
     * the folder first.
     */
    private fun logFile(name: String, size: Long, modified: Long) = File(logDir.apply { mkdirs() }, name).also {
        RandomAccessFile(it, "rw").use { f -> f.setLength(size) }
        it.setLastModified(modified)
    }

    /**
     * Returns the first log file whose text holds the line; a file that cannot be read counts as
     * empty.
     */
    private fun waitForLine(text: String) = TestUsers.waitFor { logDir.listFiles()?.firstOrNull { runCatching { it.readText() }.getOrDefault("").contains(text) } }

    @Test
    fun infoAndErrorLinesGoToTheLogFolder() {
        // Logged before initLog, so it never reaches a file.
        infoLog("T", "dropped before initLog")
        initLog(context)
        infoLog("T", "hello")
        errorLog({ "T" }, { "bad" }, RuntimeException("boom"))

        val text = waitForLine("boom").readText()
        assertTrue(text, Regex("""\d{4}-\d\d-\d\d \d\d:\d\d:\d\d \[T]  \[INFO] \[.+] hello\n""").containsMatchIn(text))
        assertTrue(text, text.contains(" [T]  [ERROR] bad\njava.lang.RuntimeException: boom\n"))
        assertFalse(text.contains("dropped"))
    }

    @Test
    fun aFullFileIsNotWrittenFurther() {
        val now = System.currentTimeMillis()
        // Ten bytes below 3 MiB already counts as full for the next line, whose file must differ
        // and leave this one's length unchanged.
        val full = logFile("2020_01_01_00_00_00.log", 3 * mib - 10, now)

        AutoBookKeepingLogWriter(context).write("T", "next line", "INFO")

        assertTrue(waitForLine("next line") != full)
        assertEquals(3 * mib - 10, full.length())
    }

    @Test
    fun oldFilesAndFilesPastTheTotalAreDeleted() {
        val now = System.currentTimeMillis()
        val expired = logFile("2020_01_01_00_00_00.log", 10, now - 8 * 24 * 3600_000L)
        // Six 3 MiB files modified 9, 8, 7, 6, 5 and 4 minutes ago; the two oldest go and four
        // stay.
        val full = (1..6).map { logFile("2020_01_0${it}_00_00_01.log", 3 * mib, now - (10 - it) * 60_000L) }

        AutoBookKeepingLogWriter(context).write("T", "after cleanup", "INFO")

        val written = waitForLine("after cleanup")
        assertFalse(expired.exists())
        assertEquals(listOf(false, false, true, true, true, true), full.map { it.exists() })
        assertEquals((full.drop(2) + written).toSet(), logDir.listFiles()!!.toSet())
    }
}
