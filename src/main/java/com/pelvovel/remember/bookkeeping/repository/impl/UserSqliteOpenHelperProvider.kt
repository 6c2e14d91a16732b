/*
 * Shares one SQLiteOpenHelper for a user's data.db among callers by counting leases:
 * withOpenHelper leases the cached helper through acquire and returns it through release. A cached
 * helper is reused only while it is not invalidated and its version equals the dbVersion resource;
 * otherwise a new helper is built outside the lock and installed. A helper is closed once its
 * lease count reaches zero and it has been invalidated or replaced. A failed open triggers a
 * Flutter-side initialization on the main thread and one more attempt.
 */
package com.pelvovel.remember.bookkeeping.repository.impl

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import com.pelvovel.remember.bookkeeping.repository.FlutterDatabaseInitializationException
import com.pelvovel.remember.bookkeeping.repository.R
import com.pelvovel.remember.bookkeeping.repository.getFlutterDatabaseInitialization
import com.pelvovel.remember.bookkeeping.repository.database.UserSqliteOpenHelper
import com.pelvovel.remember.bookkeeping.repository.getUserDir
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserSqliteOpenHelperProvider(
    private val context: Context,
    private val userId: String
) {

    /**
     * Guarded by lock. It is null before the first acquire and after invalidation.
     */
    private var cached: CachedOpenHelper? = null
    private val lock = Any()

    /**
     * Drops the cached helper. It is closed right away when no one holds it, otherwise when the
     * last lease is released.
     */
    fun invalidateCachedConnection() {
        val toClose = synchronized(lock) {
            val current = cached ?: return
            cached = null
            current.invalidated = true
            // The helper is closed outside the lock, so a slow close does not block other callers.
            if (current.refCount.get() == 0) current.helper else null
        }
        toClose?.closeQuietly()
    }

    /**
     * Executes work while the cached helper is protected from invalidateCachedConnection closing
     * it concurrently.
     */
    suspend fun <T> withOpenHelper(block: (SQLiteOpenHelper) -> T): T {
        val leased = acquire()
        try {
            return block(leased.helper)
        } finally {
            release(leased)
        }
    }

    /**
     * Fast path: lease the current helper under the lock when it is still usable.
     */
    private suspend fun acquire(): CachedOpenHelper {
        synchronized(lock) {
            val current = cached
            val resources = context.resources
            if (
                current != null &&
                !current.invalidated &&
                current.helper.version == resources.getInteger(R.integer.dbVersion)
            ) {
                current.refCount.incrementAndGet()
                return current
            }
        }

        // Created outside the lock because this may suspend on the main dispatcher. Two callers
        // can both reach this point, which is why the check is repeated below.
        val candidate = createOpenHelperInstance()
        return synchronized(lock) {
            val current = cached
            val resources = context.resources
            if (
                current != null &&
                !current.invalidated &&
                current.helper.version == resources.getInteger(R.integer.dbVersion)
            ) {
                // Another caller installed a usable helper in the meantime, so this new one is
                // discarded and the existing one is leased.
                candidate.closeQuietly()
                current.refCount.incrementAndGet()
                current
            } else {
                val installed = CachedOpenHelper(candidate)
                // The count starts at 1 for this caller's own lease.
                installed.refCount.set(1)
                cached = installed
                // A replaced helper with no holders is closed now. One still leased is closed by
                // its last release, because it is no longer cached.
                if (current != null && !current.invalidated && current.refCount.get() == 0) {
                    current.helper.closeQuietly()
                }
                installed
            }
        }
    }

    private fun release(leased: CachedOpenHelper) {
        val toClose = synchronized(lock) {
            // Example: a helper with two leases is replaced. The first release drops the count to
            // 1 and keeps it open; the second drops it to 0 and closes it.
            if (
                leased.refCount.decrementAndGet() == 0 &&
                (leased.invalidated || leased !== cached)
            ) {
                leased.helper
            } else {
                null
            }
        }
        toClose?.closeQuietly()
    }

    private suspend fun createOpenHelperInstance(): UserSqliteOpenHelper {
        val databaseFile = context.getUserDir(userId).resolve("data.db")
        // A missing file is reported as uninitialized rather than being created.
        if (!databaseFile.exists()) {
            throw FlutterDatabaseInitializationException("database not init")
        }
        return try {
            createOpenHelper(databaseFile)
        } catch (ignored: Exception) {
            /**
             * Opening failed: let the Flutter side initialize the database on the main thread,
             * then retry opening it.
             */
            try {
                withContext(Dispatchers.Main) {
                    getFlutterDatabaseInitialization().initialization(userId)
                }
            } catch (initializationException: Exception) {
                throw FlutterDatabaseInitializationException("database not init")
            }
            createOpenHelper(databaseFile)
        }
    }

    private fun createOpenHelper(databaseFile: java.io.File): UserSqliteOpenHelper {
        return UserSqliteOpenHelper(
            context,
            databaseFile.path,
            context.resources.getInteger(R.integer.dbVersion)
        ).apply { readableDatabase }
    }

    private fun SQLiteOpenHelper.closeQuietly() {
        try {
            close()
        } catch (ignored: Exception) {
        }
    }
}
