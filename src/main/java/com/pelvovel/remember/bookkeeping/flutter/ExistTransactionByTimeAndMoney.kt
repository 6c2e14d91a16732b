/*
 * Asks the user's transaction DAO whether a transaction with this money lies within 10 000 of the
 * given time.
 */
package com.pelvovel.remember.bookkeeping.flutter

import com.pelvovel.remember.bookkeeping.repository.getUserRepository

//通过时间和money判断是否存在某个交易
internal suspend fun FlutterAppDelegateV2Impl.existTransactionByTimeAndMoneyOnIo(time: Long, money: Int): Boolean {
    //将时间向前和向后推十秒钟
    val startTime = time - 10 * 1000
    // For example, time 60000 gives the range 50000 to 70000.
    val endTime = time + 10 *1000
    val userRepository = this.context.getUserRepository()
    val transactionDao = userRepository.database.transactionDao
    return transactionDao.existTransactionByTimeAndMoney(startTime, endTime, money)
}
