/*
 * Records one startup diagnostic session under the app cache directory and packages it, with
 * existing app log files, into a shareable ZIP. Each instance owns the session directory named by
 * sessionId. `record` appends one JSON event per line to the trace file. The two capture methods
 * write a device, memory and thread snapshot and this process's logcat dump. `buildArchive` zips
 * those files, then log files from filesDir under a shared 10 MiB budget, into a separate share
 * directory. Only trace appends are serialized by writeLock. Snapshot, logcat and archive writes
 * rely on the caller not running them concurrently.
 */
package com.pelvovel.remember.bookkeeping.startup

import android.app.Application
import android.os.Build
import android.os.Process
import android.os.SystemClock
import com.pelvovel.remember.bookkeeping.BuildConfig
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONObject

/**
 * 维护启动诊断会话自己的目录、事件文件与导出 ZIP。
 */
internal class StartupDiagnosticRecorder(
    private val application: Application,
    private val sessionId: String,
    private val startedAtWallClock: Long,
    private val startedAtElapsedRealtime: Long,
) {
    private val sessionDirectory = File(application.cacheDir, "startup-diagnostics/sessions/$sessionId")
    private val traceFile = File(sessionDirectory, "startup_trace.jsonl")
    private val snapshotFile = File(sessionDirectory, "timeout_snapshot.txt")
    private val logcatFile = File(sessionDirectory, "current_process_logcat.txt")
    /**
     * Guards trace appends so that concurrent `record` calls cannot interleave partial lines in
     * the JSONL file.
     */
    private val writeLock = Any()

    /**
     * The logged uptime is the gap between process start and session start, both on the
     * elapsed-realtime clock. For example, a process start at 1000 and a session start at 1350 log
     * processUptimeMs=350.
     */
    fun initialize(processStartedAtElapsedRealtime: Long) {
        sessionDirectory.mkdirs()
        record(
            source = "android",
            stage = "startup.session",
            state = "begin",
            details = "processUptimeMs=${startedAtElapsedRealtime - processStartedAtElapsedRealtime}",
        )
    }

    fun record(
        source: String,
        stage: String,
        state: String,
        details: String? = null,
    ) {
        // time is wall-clock, while elapsedMs is measured from session start on the monotonic
        // clock, so it stays valid if the wall clock jumps. Each string field is cut to 128
        // characters.
        val payload = JSONObject()
            .put("time", System.currentTimeMillis())
            .put("elapsedMs", SystemClock.elapsedRealtime() - startedAtElapsedRealtime)
            .put("source", source.take(MAX_FIELD_LENGTH))
            .put("stage", stage.take(MAX_FIELD_LENGTH))
            .put("state", state.take(MAX_FIELD_LENGTH))
        // Null or blank details are omitted rather than written as an empty key. Otherwise details
        // are cut to 32768 characters.
        if (!details.isNullOrBlank()) {
            payload.put("details", details.take(MAX_DETAILS_LENGTH))
        }

        synchronized(writeLock) {
            // Recreating the directory inside the lock lets `record` keep working even if the
            // session directory was deleted after `initialize`. JSONObject escapes newlines, so
            // each event stays on one line.
            sessionDirectory.mkdirs()
            traceFile.appendText("$payload\n", Charsets.UTF_8)
        }
    }

    /**
     * Each call overwrites the previous snapshot. A null lastStage is written as an empty value.
     */
    fun captureTimeoutSnapshot(lastStage: String?) {
        val runtime = Runtime.getRuntime()
        val text = buildString {
            appendLine("sessionId=$sessionId")
            appendLine("package=${application.packageName}")
            appendLine("appVersion=${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
            appendLine("android=${Build.VERSION.RELEASE} sdk=${Build.VERSION.SDK_INT}")
            appendLine("device=${Build.MANUFACTURER} ${Build.MODEL}")
            appendLine("abis=${Build.SUPPORTED_ABIS.joinToString()}")
            appendLine("pid=${Process.myPid()}")
            appendLine("processUptimeMs=${SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()}")
            appendLine("sessionElapsedMs=${SystemClock.elapsedRealtime() - startedAtElapsedRealtime}")
            appendLine("lastStage=${lastStage.orEmpty()}")
            appendLine("memoryMax=${runtime.maxMemory()}")
            appendLine("memoryTotal=${runtime.totalMemory()}")
            appendLine("memoryFree=${runtime.freeMemory()}")
            appendLine()
            appendLine("JVM threads:")
            // Sorting by thread name gives a stable order across snapshots. Only JVM-visible
            // threads and their Java frames appear.
            Thread.getAllStackTraces()
                .entries
                .sortedBy { it.key.name }
                .forEach { (thread, stackTrace) ->
                    appendLine()
                    appendLine("\"${thread.name}\" id=${thread.id} state=${thread.state}")
                    stackTrace.forEach { element ->
                        appendLine("    at $element")
                    }
                }
        }

        sessionDirectory.mkdirs()
        snapshotFile.writeText(text, Charsets.UTF_8)
    }

    /**
     * -d dumps the buffer and exits, --pid limits output to this process, -T starts at the
     * session's wall-clock start, and *:V keeps every tag at every level. stderr is merged so that
     * logcat's own errors land in the file.
     */
    fun captureCurrentProcessLogcat() {
        sessionDirectory.mkdirs()
        val process = try {
            ProcessBuilder(
                "logcat",
                "-d",
                "-v",
                "threadtime",
                "--pid=${Process.myPid()}",
                "-T",
                formatLogcatStartTime(startedAtWallClock),
                "*:V",
            ).redirectErrorStream(true).start()
        } catch (throwable: Throwable) {
            // Writing the error text instead of returning silently keeps an explanation in the
            // archive's logcat entry.
            logcatFile.writeText(
                "Unable to start logcat: ${throwable.javaClass.name}: ${throwable.message}",
                Charsets.UTF_8,
            )
            return
        }

        // Reading on a worker thread lets the caller bound the wait to LOGCAT_TIMEOUT_SECONDS. The
        // worker stops after 5 MiB even if logcat keeps writing.
        val executor = Executors.newSingleThreadExecutor()
        val reader = executor.submit<ByteArray> {
            ByteArrayOutputStream().use { output ->
                BufferedInputStream(process.inputStream).use { input ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var remaining = MAX_LOGCAT_CAPTURE_BYTES
                    while (remaining > 0) {
                        // Each read is clamped to the remaining cap. With 100 bytes left, at most
                        // 100 are read, so output never exceeds MAX_LOGCAT_CAPTURE_BYTES.
                        val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                        if (read <= 0) break
                        output.write(buffer, 0, read)
                        remaining -= read
                    }
                }
                output.toByteArray()
            }
        }

        try {
            // A timeout, a read failure wrapped in ExecutionException, or a write failure all land
            // in the catch. Destroying the process there unblocks the worker's pending read before
            // the failure text replaces the file.
            val bytes = reader.get(LOGCAT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            logcatFile.writeBytes(bytes)
        } catch (throwable: Throwable) {
            process.destroy()
            reader.cancel(true)
            logcatFile.writeText(
                "Unable to read logcat: ${throwable.javaClass.name}: ${throwable.message}",
                Charsets.UTF_8,
            )
        } finally {
            // This also runs on success, stopping a logcat that is still running after the cap was
            // reached and interrupting the worker thread.
            process.destroy()
            executor.shutdownNow()
        }
    }

    /**
     * A previous archive for the same session is replaced. If any step throws, the finally block
     * deletes the partial ZIP and the exception propagates to the caller.
     */
    fun buildArchive(): File {
        val exportDirectory = File(application.cacheDir, "startup-diagnostics/share")
        exportDirectory.mkdirs()
        val archive = File(exportDirectory, "startup_diagnostics_$sessionId.zip")
        if (archive.exists()) {
            archive.delete()
        }

        var archiveCompleted = false
        val usedEntryNames = mutableSetOf<String>()
        try {
            ZipOutputStream(BufferedOutputStream(FileOutputStream(archive))).use { zip ->
                addFile(zip, traceFile, "startup/startup_trace.jsonl", usedEntryNames)
                addFile(zip, snapshotFile, "startup/timeout_snapshot.txt", usedEntryNames)
                addOptionalFile(
                    zip,
                    logcatFile,
                    "startup/current_process_logcat.txt",
                    usedEntryNames,
                    MAX_LOGCAT_CAPTURE_BYTES,
                )
                // The 10 MiB external budget is shared. If directory logs use 7 MiB, only 3 MiB
                // remain for the app*.log files.
                val remainingLogBytes = addDirectoryLogs(
                    zip = zip,
                    directory = File(application.filesDir, "autoBookKeeping/log"),
                    entryDirectory = "logs/auto_bookkeeping",
                    usedEntryNames = usedEntryNames,
                    remainingBytes = MAX_TOTAL_EXTERNAL_LOG_BYTES,
                )
                addApplicationLogs(zip, usedEntryNames, remainingLogBytes)
            }
            archiveCompleted = true
            return archive
        } finally {
            if (!archiveCompleted) {
                archive.delete()
            }
        }
    }

    /**
     * Removes only this session's working files. An exported archive in the share directory is
     * left in place.
     */
    fun deleteSessionDirectory() {
        sessionDirectory.deleteRecursively()
    }

    private fun addApplicationLogs(
        zip: ZipOutputStream,
        usedEntryNames: MutableSet<String>,
        remainingBytes: Long,
    ) {
        // 内部过渡日志由 addDirectoryLogs 归档；此处补齐 Application files 目录下名称统一的 app*.log。
        val transitionalDirectory = File(application.filesDir, "autoBookKeeping/log")
        // The search is recursive to depth 8 under filesDir, and newest files go first. fold
        // carries the remaining budget, and each file is capped at min(5 MiB, remaining). With 6
        // MiB left, a 5 MiB file leaves 1 MiB, so the next file is truncated to 1 MiB.
        application.filesDir.walkTopDown()
            .maxDepth(MAX_APP_LOG_SEARCH_DEPTH)
            .filter { file ->
                isSafeRegularFile(file, application.filesDir) &&
                    !isInside(file, transitionalDirectory) &&
                    APP_LOG_FILE_PATTERN.matches(file.name)
            }
            .sortedByDescending { it.lastModified() }
            .fold(remainingBytes) { remaining, file ->
                if (remaining <= 0L) {
                    // Once the budget is spent, the remaining older files are skipped.
                    remaining
                } else {
                    val written = addOptionalFile(
                        zip,
                        file,
                        "logs/app/${file.name}",
                        usedEntryNames,
                        minOf(MAX_SINGLE_EXTERNAL_LOG_BYTES, remaining),
                    )
                    remaining - written
                }
            }
    }

    private fun addDirectoryLogs(
        zip: ZipOutputStream,
        directory: File,
        entryDirectory: String,
        usedEntryNames: MutableSet<String>,
        remainingBytes: Long,
    ): Long {
        // Only direct children are archived, since listFiles is not recursive. A null listing
        // leaves the budget untouched.
        if (!directory.isDirectory || remainingBytes <= 0) return remainingBytes
        val children = directory.listFiles()
            ?.filter { file -> isSafeRegularFile(file, directory) }
            ?.sortedByDescending { file -> file.lastModified() }
            ?: return remainingBytes

        var remaining = remainingBytes
        for (file in children) {
            if (remaining <= 0) break
            // Entries are named after the file name alone, and uniqueEntryName resolves
            // collisions.
            val written = addOptionalFile(
                zip = zip,
                file = file,
                requestedEntryName = "$entryDirectory/${file.name}",
                usedEntryNames = usedEntryNames,
                maxBytes = minOf(MAX_SINGLE_EXTERNAL_LOG_BYTES, remaining),
            )
            remaining -= written
        }
        return remaining
    }

    private fun addOptionalFile(
        zip: ZipOutputStream,
        file: File,
        requestedEntryName: String,
        usedEntryNames: MutableSet<String>,
        maxBytes: Long = Long.MAX_VALUE,
    ): Long {
        // The capped content is read fully into memory before the entry is opened. A read failure
        // therefore skips the file without leaving an empty or partial entry, and it reports 0
        // bytes against the caller's budget.
        if (!file.isFile || maxBytes <= 0) return 0L
        val content = runCatching {
            ByteArrayOutputStream().use { output ->
                BufferedInputStream(FileInputStream(file)).use { input ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var remaining = maxBytes
                    while (remaining > 0) {
                        val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                        if (read <= 0) break
                        output.write(buffer, 0, read)
                        remaining -= read
                    }
                }
                output.toByteArray()
            }
        }.getOrNull() ?: return 0L

        // The returned size is the number of bytes actually stored, which callers subtract from
        // their remaining budget.
        val entryName = uniqueEntryName(requestedEntryName, usedEntryNames)
        zip.putNextEntry(ZipEntry(entryName))
        try {
            zip.write(content)
        } finally {
            zip.closeEntry()
        }
        return content.size.toLong()
    }

    private fun addFile(
        zip: ZipOutputStream,
        file: File,
        requestedEntryName: String,
        usedEntryNames: MutableSet<String>,
        maxBytes: Long = Long.MAX_VALUE,
    ): Long {
        if (!file.isFile || maxBytes <= 0) return 0L
        val entryName = uniqueEntryName(requestedEntryName, usedEntryNames)
        val entry = ZipEntry(entryName)
        zip.putNextEntry(entry)
        var written = 0L
        try {
            file.inputStream().buffered().use { input ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                while (written < maxBytes) {
                    // maxBytes - written bounds the final read, so the entry stops exactly at
                    // maxBytes.
                    val read = input.read(buffer, 0, minOf(buffer.size.toLong(), maxBytes - written).toInt())
                    if (read <= 0) break
                    zip.write(buffer, 0, read)
                    written += read
                }
            }
        } finally {
            zip.closeEntry()
        }
        return written
    }

    // 要求文件的规范路径与其在 root 下的字面路径一致，从而排除经由符号链接逃出 root 的文件。
    private fun isSafeRegularFile(file: File, root: File): Boolean {
        // For a root of /r and a file at /r/a/b.log, the file passes only if its canonical path
        // equals the root's canonical path plus /a/b.log. Any exception while resolving counts as
        // unsafe.
        if (!file.isFile) return false
        return runCatching {
            val absolutePath = file.absolutePath
            val rootAbsolutePath = root.absolutePath
            val canonicalPath = file.canonicalFile.path
            val rootCanonicalPath = root.canonicalFile.path
            // The root itself is accepted only when its canonical and absolute forms resolve
            // together.
            if (absolutePath == rootAbsolutePath) {
                canonicalPath == rootCanonicalPath
            } else {
                val rootPrefix = "$rootAbsolutePath${File.separator}"
                absolutePath.startsWith(rootPrefix) &&
                    canonicalPath == "$rootCanonicalPath${File.separator}${absolutePath.removePrefix(rootPrefix)}"
            }
        }.getOrDefault(false)
    }

    private fun isInside(file: File, directory: File): Boolean {
        return runCatching {
            // Appending the separator stops a sibling such as log2 from matching log. A resolution
            // failure returns false, so the file is not excluded.
            file.canonicalFile.path.startsWith("${directory.canonicalFile.path}${File.separator}")
        }.getOrDefault(false)
    }

    /**
     * A taken name gets a counter before its last dot. If logs/app/app.log is used, the next
     * becomes logs/app/app-2.log, then app-3.log.
     */
    private fun uniqueEntryName(requested: String, usedEntryNames: MutableSet<String>): String {
        if (usedEntryNames.add(requested)) return requested
        val extensionIndex = requested.lastIndexOf('.')
        val base = if (extensionIndex > 0) requested.substring(0, extensionIndex) else requested
        val extension = if (extensionIndex > 0) requested.substring(extensionIndex) else ""
        var index = 2
        while (true) {
            val candidate = "$base-$index$extension"
            if (usedEntryNames.add(candidate)) return candidate
            index += 1
        }
    }

    private fun formatLogcatStartTime(timeMillis: Long): String {
        // Formats the time in the device's default time zone, in the month-day form that logcat -T
        // accepts. Locale.US keeps the digits ASCII.
        return SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(Date(timeMillis))
    }

    private companion object {
        private const val LOGCAT_TIMEOUT_SECONDS = 2L
        /**
         * Caps both the logcat capture and the logcat entry in the archive.
         */
        private const val MAX_LOGCAT_CAPTURE_BYTES = 5L * 1024L * 1024L
        private const val MAX_SINGLE_EXTERNAL_LOG_BYTES = 5L * 1024L * 1024L
        private const val MAX_TOTAL_EXTERNAL_LOG_BYTES = 10L * 1024L * 1024L
        private const val MAX_APP_LOG_SEARCH_DEPTH = 8
        private const val MAX_FIELD_LENGTH = 128
        private const val MAX_DETAILS_LENGTH = 32 * 1024
        /**
         * matches() needs the whole name to fit, so app.log and app.1.log qualify but myapp.log
         * does not.
         */
        private val APP_LOG_FILE_PATTERN = Regex("""app(?:\..+)?\.log""")
    }
}
