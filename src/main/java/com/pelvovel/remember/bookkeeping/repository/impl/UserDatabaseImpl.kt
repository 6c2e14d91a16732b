/*
 * Gives access to each DAO of the user database, and all of them are built on the same open-helper
 * provider. Each DAO is created by a lazy delegate on first access and then reused.
 */
package com.pelvovel.remember.bookkeeping.repository.impl

import com.pelvovel.remember.bookkeeping.repository.UserDatabase
import com.pelvovel.remember.bookkeeping.repository.database.BookDao
import com.pelvovel.remember.bookkeeping.repository.database.CapitalDao
import com.pelvovel.remember.bookkeeping.repository.database.CategoryDao
import com.pelvovel.remember.bookkeeping.repository.database.CategoryMatchDao
import com.pelvovel.remember.bookkeeping.repository.database.StatisticsDao
import com.pelvovel.remember.bookkeeping.repository.database.TransactionDao

class UserDatabaseImpl(private val openHelperProvider: UserSqliteOpenHelperProvider) : UserDatabase {

    /**
     * Delegates straight to the provider. The cached DAO instances keep the same provider object,
     * so they are not recreated.
     */
    override fun invalidateCachedConnection() = openHelperProvider.invalidateCachedConnection()
    override val bookDao: BookDao by lazy { BookDaoImpl(openHelperProvider) }

    override val categoryDao: CategoryDao by lazy { CategoryDaoImpl(openHelperProvider) }

    override val capitalDao: CapitalDao by lazy { CapitalDaoImpl(openHelperProvider) }

    override val transactionDao: TransactionDao by lazy { TransactionDaoImpl(openHelperProvider) }

    override val categoryMatchDao: CategoryMatchDao by lazy { CategoryMatchDaoImpl(openHelperProvider) }

    override val statisticsDao: StatisticsDao by lazy { StatisticsDaoImpl(openHelperProvider) }
}
