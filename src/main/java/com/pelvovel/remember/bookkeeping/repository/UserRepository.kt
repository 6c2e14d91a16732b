package com.pelvovel.remember.bookkeeping.repository

/**
 * Context.getUserRepository caches instances by userId, so each user id maps to one repository.
 */
interface UserRepository {
    val userId: String
    val database: UserDatabase

    suspend fun userSettings(): UserSetting
}
