/*
 * Declares the database handle a user repository exposes: one DAO per data area (capitals,
 * transactions, categories, books, statistics, category matches) and a hook to drop the cached
 * connection.
 */
package com.pelvovel.remember.bookkeeping.repository

import com.pelvovel.remember.bookkeeping.repository.database.BookDao
import com.pelvovel.remember.bookkeeping.repository.database.CapitalDao
import com.pelvovel.remember.bookkeeping.repository.database.CategoryDao
import com.pelvovel.remember.bookkeeping.repository.database.CategoryMatchDao
import com.pelvovel.remember.bookkeeping.repository.database.StatisticsDao
import com.pelvovel.remember.bookkeeping.repository.database.TransactionDao

interface UserDatabase {
    fun invalidateCachedConnection()

    val capitalDao: CapitalDao
    val transactionDao: TransactionDao
    val categoryDao: CategoryDao
    val bookDao: BookDao
    val statisticsDao: StatisticsDao
    val categoryMatchDao: CategoryMatchDao
}
