/*
 * Keeps one process-wide UserSettingStore, created the first time it is requested, and forwards
 * setting-change notices to it. Creation and notification take the same lock, so a notice that
 * arrives while the store is being created waits until the store is assigned.
 */
package com.pelvovel.remember.bookkeeping.repository.livedata

import android.content.Context
import com.pelvovel.remember.bookkeeping.repository.model.PlatformDataChangeType
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Created lazily by getUserSettingStore; null until first requested.
 */
private var mStore: UserSettingStore? = null

private val lock = ReentrantLock()

internal val stringValueConvertor = StringValueConvertor()

/**
 * 获取统计数据持久 接收用户设置更改的值
 * */
fun Context.getUserSettingStore(): UserSettingStore {
    mStore?.let { return it }
    lock.withLock {
        // Checked again under the lock so concurrent callers share one store.
        mStore?.let { return it }

        // applicationContext is stored, so the long-lived store does not hold the caller's
        // Activity or Service.
        return UserSettingStore(applicationContext).apply { mStore = this }
    }
}


/**
 * 用户设置数据变更提醒
 * */
fun notifyUserSettingChanged(options: Set<PlatformDataChangeType>?) {
    lock.withLock {
        // Changes arriving before any store exists are ignored.
        mStore?.notifyDataChanged(options)
    }
}
