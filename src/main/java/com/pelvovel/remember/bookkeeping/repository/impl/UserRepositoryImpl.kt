/*
 * Gives one user access to their data: the database wrapper is built lazily from a helper provider
 * bound to this context and user id, and settings are read on the IO dispatcher from a JSON file
 * in the user's directory. A missing or empty file yields a default UserSetting. Otherwise bookId
 * and capitalId are read from preferenceData, each falling back to an empty string when absent.
 */
package com.pelvovel.remember.bookkeeping.repository.impl

import android.content.Context
import com.google.gson.JsonObject
import com.pelvovel.remember.bookkeeping.repository.UserDatabase
import com.pelvovel.remember.bookkeeping.repository.UserRepository
import com.pelvovel.remember.bookkeeping.repository.UserSetting
import com.pelvovel.remember.bookkeeping.repository.getUserDir
import com.pelvovel.remember.bookkeeping.repository.gson
import com.pelvovel.remember.bookkeeping.repository.preferenceData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserRepositoryImpl(
    private val context: Context,
    override val userId: String
) : UserRepository {

    /**
     * Built only on the first read of database, so creating the repository opens no connection.
     */
    private val lazyDatabase: UserDatabaseImpl by lazy {
        val provider = UserSqliteOpenHelperProvider(context, userId)
        UserDatabaseImpl(provider)
    }

    override val database: UserDatabase
        get() = lazyDatabase

    override suspend fun userSettings(): UserSetting = withContext(Dispatchers.IO) {
        val userDir = context.getUserDir(userId)
        val file = userDir.resolve("userSettings.json")
        if (file.exists().not()) {
            return@withContext UserSetting()
        }
        val text = file.readText()
        if (text.isEmpty()) {
            return@withContext UserSetting()
        }
        val json = gson.fromJson(text, JsonObject::class.java)
        val data = json.preferenceData()
        val bookId = data["bookId"]?.asString ?: ""
        val capitalId = data["capitalId"]?.asString ?: ""
        return@withContext UserSetting(bookId, capitalId)
    }
}
