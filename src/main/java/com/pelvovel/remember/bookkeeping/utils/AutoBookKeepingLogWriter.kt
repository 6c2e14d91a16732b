/*
 * Buffers log messages in memory and appends them, on the IO dispatcher, to rotating .log files
 * under filesDir/autoBookKeeping/log. write queues each message under the list lock. It then uses
 * the invalid flag to ask for a flush and the computing flag so that only one coroutine drains the
 * queue at a time. runWrite takes the whole batch and moves to a new file named by the current
 * second once a line would bring the file to 3 MiB. currentTotalSize follows the directory's byte
 * count and is recomputed by initTotalSize, which also deletes files older than seven days and
 * then the oldest files while the total is 15 MiB or more.
 */
package com.pelvovel.remember.bookkeeping.utils

import android.content.Context
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.PrintStream
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AutoBookKeepingLogWriter(
    private val context: Context
) {

    private val scope = CoroutineScope(Dispatchers.IO)
    private val list = mutableListOf<LogMessage>()
    /**
     * invalid means messages are waiting to be flushed, and computing means some coroutine
     * currently owns the drain loop.
     */
    private val invalid = AtomicBoolean(false)
    private val computing = AtomicBoolean(false)

    private val singleFileMaxSize = 3145728L
    private val totalFileMaxSize = 15728640L
    private val saveMaxTime = 7 * 24 * 60 * 60 * 1000L
    /**
     * -1 means not yet measured. provideFile triggers initTotalSize on the first flush, and after
     * that runWrite adds every byte it writes.
     */
    private var currentTotalSize: Long = -1L
    private val logDir = File(context.filesDir, "autoBookKeeping/log")

    fun write(tag: String, message: String, level: String, e: Throwable? = null) {
        val logMessage = LogMessage(
            tag = tag,
            message = message,
            time = System.currentTimeMillis(),
            level = level,
            e = e
        )
        synchronized(list) {
            list.add(logMessage)
        }
        // Only the caller that flips invalid from false to true launches a coroutine. Writes made
        // while it is still set just add to the list and are picked up by the drain that is
        // already pending or running.
        if (invalid.compareAndSet(false, true)) {
            scope.launch {
                withContext(Dispatchers.IO) {
                    // The outer loop repeats when a write set invalid again after the inner loop
                    // ended but before computing was released, so that request still gets served.
                    do {
                        var isRunning = false
                        if (computing.compareAndSet(false, true)) {
                            try {
                                // Each pass clears invalid before it writes, so a message added
                                // during runWrite sets the flag again and causes one more pass.
                                while (invalid.compareAndSet(true, false)) {
                                    try {
                                        runWrite()
                                    } catch (e: Throwable) {
                                        e.printStackTrace()
                                    }
                                    isRunning = true
                                }
                            } finally {
                                computing.set(false)
                            }
                        }
                    } while (isRunning && invalid.get())
                }
            }
        }
    }

    /**
     * 把这批数据全部取出来并写入文件中，分段为多个log文件，一个文件最大3M，文件超出文件夹最大容量时，删除最早修改的文件。
     *
     * Log文件内容格式设定：
     * `2024-01-01 00:00:00 [AutoBookKeeping]  [I] log message`
     * `2024-01-01 00:00:00 [AutoBookKeeping]  [D] log message`
     * `2024-01-01 00:00:00 [AutoBookKeeping]  [E] log message`
     */
    @Throws(Throwable::class)
    private fun runWrite() {
        // If the directory cannot be created, this returns before taking the batch, so the
        // messages stay queued.
        val initFile = provideFile() ?: return
        val data = synchronized(list) {
            val copy = list.toList()
            list.clear()
            copy
        }
        if (data.isEmpty()) {
            return
        }

        var childFile = initFile
        var outputStream: FileOutputStream? = null
        var childFileLength = childFile.length()
        var throwable: Throwable? = null
        try {
            for (message in data) {
                val byteArray = getMessageByteArray(message)
                // For example, a file of 3,145,000 bytes and a line of 800 bytes give 3,145,800,
                // which is not below 3,145,728, so the line goes to a new file.
                if (byteArray.size + childFileLength < singleFileMaxSize) {
                    // 继续写
                    if (outputStream == null) {
                        outputStream = FileOutputStream(childFile, true)
                    }
                } else {
                    // 已经超出，需要分出新文件
                    try {
                        outputStream?.flush()
                    } finally {
                        outputStream?.close()
                    }
                    outputStream = null
                    // initTotalSize both prunes old files and recounts currentTotalSize from disk.
                    if (childFileLength + byteArray.size + currentTotalSize >= totalFileMaxSize) {
                        // 总文件大小超出最大值，需要先删除部分旧文件
                        initTotalSize(logDir)
                    }
                    childFile.setLastModified(System.currentTimeMillis())
                    // 无法提供新文件时停止写入，剩余消息丢弃
                    childFile = generateFile(logDir) ?: break
                    outputStream = FileOutputStream(childFile, true)
                    childFileLength = 0
                }
                outputStream.write(byteArray)
                currentTotalSize += byteArray.size
                childFileLength += byteArray.size
            }
            outputStream?.flush()
            // Touching the last file keeps it the newest, so provideFile picks it as the file to
            // append to next time.
            childFile.setLastModified(System.currentTimeMillis())
        } catch (t: Throwable) {
            throwable = t
        }
        // The stream is closed even if writing failed, and the saved error is then rethrown to
        // write, which prints it.
        outputStream?.close()
        if (throwable != null) {
            throw throwable
        }
    }

    @Throws(UnsupportedEncodingException::class)
    private fun getMessageByteArray(event: LogMessage): ByteArray {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val builder = StringBuilder()
        builder.append(dateFormat.format(event.time))
            .append(" [").append(event.tag).append("] ")
            .append(" [").append(event.level).append("] ")
            .append(event.message)
        val e = event.e
        if (e != null) {
            builder.append("\n")
            val outputStream = ByteArrayOutputStream()
            val printStream = PrintStream(outputStream, true, "utf-8")
            e.printStackTrace(printStream)
            printStream.flush()

            // The stack trace is read back line by line so that every line, the last one included,
            // ends with a newline. The final append then leaves a blank line after the trace.
            val bufferedReader = BufferedReader(
                InputStreamReader(ByteArrayInputStream(outputStream.toByteArray()))
            )
            bufferedReader.use {
                val lines = bufferedReader.readLines()
                lines.forEach { line ->
                    builder.append(line).append("\n")
                }
            }
        }
        builder.append("\n")
        // Kotlin's toByteArray encodes as UTF-8 by default, which matches the stack trace's
        // encoding.
        return builder.toString().toByteArray()
    }

    /**
     * 确保当前应该写入的文件可用，
     */
    private fun provideFile(): File? {
        if (logDir.exists() || logDir.mkdirs()) {
            if (currentTotalSize == -1L) {
                initTotalSize(logDir)
            }
            val files = logDir.listFiles()
            if (files == null || files.isEmpty()) {
                return generateFile(logDir)
            }
            if (files.size > 1) {
                // Sorted newest first, so files[0] is the most recently modified file, and it is
                // reused only while it is under 3 MiB.
                files.sortByDescending { it.lastModified() }
            }
            val file = files[0]
            val fileSize = file.length()
            if (fileSize < singleFileMaxSize) {
                return file
            }
            return generateFile(logDir)
        }
        return null
    }

    /**
     * 生成新文件
     */
    private fun generateFile(logDir: File): File? {
        val dateFormat = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())
        val timeStamp = dateFormat.format(System.currentTimeMillis())
        val file = File(logDir, "$timeStamp.log")
        // An existing file with the same name, which has one-second resolution, is reused rather
        // than created again.
        if (file.exists()) {
            return file
        } else if (file.createNewFile()) {
            file.setLastModified(System.currentTimeMillis())
            return file
        }
        return null
    }

    /**
     * 遍历文件夹下的所有文件，计算总文件大小，如果有超过最大保留时间的文件，删除。
     * 如果总文件大小总和超过最大总文件大小，则从旧文件开始删除。
     */
    private fun initTotalSize(dir: File) {
        val files = dir.listFiles()
        if (files == null || files.isEmpty()) {
            currentTotalSize = 0L
            return
        }
        var totalSize = 0L

        // 先判断所有的日志文件是否超出最大保留时间，如果超出，删除该文件
        val saveTime = System.currentTimeMillis() - saveMaxTime
        // Files older than seven days are deleted and not counted, and the remaining files make up
        // totalSize.
        files.forEach { file ->
            if (file.exists()) {
                if (file.lastModified() < saveTime) {
                    file.delete()
                } else {
                    totalSize += file.length()
                }
            }
        }

        // 再根据最大文件大小逐一删除旧文件
        if (totalSize >= totalFileMaxSize) {
            if (files.size > 1) {
                files.sortBy { it.lastModified() }
            }
            // Going from oldest to newest, each file's length is subtracted and the file deleted
            // until the total drops below 15 MiB; files already deleted for age are skipped by
            // exists(). For example, 16 MiB with a 2 MiB oldest file stops at 14 MiB.
            for (file in files) {
                if (file.exists()) {
                    totalSize -= file.length()
                    file.delete()
                    if (totalSize < totalFileMaxSize) {
                        break
                    }
                }
            }
        }
        currentTotalSize = totalSize
    }


}
