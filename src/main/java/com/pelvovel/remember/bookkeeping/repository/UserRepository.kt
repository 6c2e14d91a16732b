/*
 * Defines what a per-user repository offers (its user id, database and settings) and a helper that
 * broadcasts data changes.
 */
package com.pelvovel.remember.bookkeeping.repository

import com.pelvovel.remember.bookkeeping.repository.livedata.notifyRepositoryLiveDataChanged
import com.pelvovel.remember.bookkeeping.repository.livedata.notifyUserSettingChanged
import com.pelvovel.remember.bookkeeping.repository.model.PlatformDataChangeType

interface UserRepository {
    val userId: String
    val database: UserDatabase

    suspend fun userSettings(): UserSetting
}

/**
 * 通知用户数据发生变化
 */
fun notifyRepositoryChanged(options: Set<PlatformDataChangeType>? = null) {
    // Both notifiers receive the same options set, null included, with settings notified first.
    notifyUserSettingChanged(options)
    notifyRepositoryLiveDataChanged(options)
}
