/*
 * Single suspending call that turns a TransactionStatisticsFilter into pay, income and count
 * totals held in a TransactionStatisticsVO.
 */
package com.pelvovel.remember.bookkeeping.repository.database

import com.pelvovel.remember.bookkeeping.repository.database.model.TransactionStatisticsFilter
import com.pelvovel.remember.bookkeeping.repository.database.model.TransactionStatisticsVO

interface StatisticsDao {
    suspend fun getTransactionStatistics(filter: TransactionStatisticsFilter): TransactionStatisticsVO
}
