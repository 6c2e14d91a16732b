/*
 * Pairs a UserSqliteOpenHelper with an atomic counter that starts at zero and a volatile
 * invalidated flag, so threads can share it.
 */
package com.pelvovel.remember.bookkeeping.repository.impl

import com.pelvovel.remember.bookkeeping.repository.database.UserSqliteOpenHelper
import java.util.concurrent.atomic.AtomicInteger

internal class CachedOpenHelper(val helper: UserSqliteOpenHelper) {
    val refCount = AtomicInteger(0)

    @Volatile
    var invalidated = false
}
