/*
 * Suspending transaction access: save a DTO, count auto-record transactions, and check for a
 * transaction in a time range with a given money amount.
 */
package com.pelvovel.remember.bookkeeping.repository.database

import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO

interface TransactionDao {
    suspend fun saveTransaction(source: TransactionDTO)

    suspend fun getAutoRecordTransactionCount(): Int

    suspend fun existTransactionByTimeAndMoney(startDate: Long, endDate: Long, money: Int):Boolean
}
