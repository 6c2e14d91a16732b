/*
 * Keeps the current user's settings in memory and loads them from a JSON file in the user's
 * directory on an IO coroutine. The first non-refresh readUserSetting call starts a load, and
 * callers wait for a load that is still running. After that first load, the stored settings change
 * only when notifyDataChanged reports a user-setting change. performRead launches at most one load
 * coroutine at a time: the read flag guards the launch, and the stale flag makes the running load
 * read the file again. A load that throws leaves the previous userSetting in place.
 */
package com.pelvovel.remember.bookkeeping.repository.livedata

import android.content.Context
import com.google.gson.JsonObject
import com.pelvovel.remember.bookkeeping.repository.getUserDir
import com.pelvovel.remember.bookkeeping.repository.getUserRepository
import com.pelvovel.remember.bookkeeping.repository.gson
import com.pelvovel.remember.bookkeeping.repository.model.PlatformDataChangeType
import com.pelvovel.remember.bookkeeping.repository.preferenceData
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserSettingStore(val context: Context) {
    // 当前的用户设置
    internal var userSetting: UserSettingV2 = UserSettingV2(JsonObject())

    /**
     * The most recently launched load; readers join it only while it is still active.
     */
    private var job: Job? = null

    // 是否第一次初始化
    private val isFirstInitialization = AtomicBoolean(false)

    // 是否正在读取
    internal val read = AtomicBoolean(false)

    // 读取期间是否又有通知
    private val stale = AtomicBoolean(false)

    private val scope = CoroutineScope(Dispatchers.IO)

    private fun shouldNotifyDataChanged(options: Set<PlatformDataChangeType>?): Boolean {
        // A null option set counts as a change to everything, so it triggers a read.
        if (options == null) {
            return true
        }
        return options.contains(PlatformDataChangeType.USER_SETTING)
    }

    // 读取用户设置，可能会挂起等待当前的读取流程，但不会重复读取
    suspend fun readUserSetting(refresh: Boolean = false): UserSettingV2 {
        if (refresh) {
            // A refresh reads the file on the caller's coroutine and returns the result without
            // storing it in userSetting or touching the flags.
            return withContext(Dispatchers.IO) {
                readUserSetting0()
            }
        }
        // Callers wait for an in-flight read so they get its result rather than the empty default.
        // The lock makes a second first caller see the job that the first one started.
        val readJob = synchronized(this) {
            // 只有第一次才会刷新，后续都通过通知去更新
            if (isFirstInitialization.compareAndSet(false, true)) {
                performRead()
            }
            job
        }
        // If the job has already finished, userSetting already holds its result.
        if (readJob != null && readJob.isActive) {
            readJob.join()
        }
        return this.userSetting
    }

    fun notifyDataChanged(options: Set<PlatformDataChangeType>?) {
        if (shouldNotifyDataChanged(options)) {
            performRead()
        }
    }

    @Synchronized
    private fun performRead() {
        // Only one read runs at a time; a notification that arrives during a read marks it stale,
        // and the running read reads the file again.
        stale.set(true)
        // Only the caller that flips read from false to true launches a coroutine; other callers
        // just leave stale set for the running loop.
        if (read.compareAndSet(false, true)) {
            // 启动新的协程读取用户设置
            job = scope.launch {
                withContext(Dispatchers.IO) {
                    // getAndSet clears the flag before each read, so a notification during that
                    // read sets it again and forces another pass.
                    while (stale.getAndSet(false)) {
                        // A failed read or parse is dropped, and the previous userSetting is kept.
                        kotlin.runCatching {
                            userSetting = readUserSetting0()
                        }
                    }
                    read.set(false)
                    // A notification that arrives after the loop ends but before read is cleared
                    // sees read still true and launches nothing, so this check picks it up.
                    if (stale.get()) performRead()
                }
            }
        }
    }

    private fun readUserSetting0(): UserSettingV2 {
        val user = context.getUserRepository()
        val file =
            File(context.getUserDir(user.userId), "userSettings.json")
        // A missing or empty file gives empty settings, so every getValue returns the key's
        // default.
        if (!file.exists()) {
            return UserSettingV2(JsonObject())
        }
        val src = file.readText()
        if (src.isEmpty()) {
            return UserSettingV2(JsonObject())
        }
        val setting = gson.fromJson(src, JsonObject::class.java)
        val preferenceData = setting.preferenceData()
        return UserSettingV2(preferenceData)
    }

}
