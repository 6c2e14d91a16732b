/*
 * Totals income, expense and record count for a statistics filter. The filter's statement runs
 * through dynamicQueryList, and each row becomes a TransactionMoneyStatisticsVO. A fold then adds
 * the rows into one TransactionStatisticsVO. Columns missing from the result read as 0 for numbers
 * and null for strings.
 */
package com.pelvovel.remember.bookkeeping.repository.impl

import com.pelvovel.remember.bookkeeping.repository.TransactionType
import com.pelvovel.remember.bookkeeping.repository.database.StatisticsDao
import com.pelvovel.remember.bookkeeping.repository.database.model.TransactionMoneyStatisticsVO
import com.pelvovel.remember.bookkeeping.repository.database.model.TransactionStatisticsFilter
import com.pelvovel.remember.bookkeeping.repository.database.model.TransactionStatisticsVO
import kotlin.math.abs

class StatisticsDaoImpl(private val openHelperProvider: UserSqliteOpenHelperProvider) : StatisticsDao {

    override suspend fun getTransactionStatistics(filter: TransactionStatisticsFilter): TransactionStatisticsVO = openHelperProvider.withOpenHelper<TransactionStatisticsVO> { helper ->
        helper.dynamicQueryList(filter.buildStatement()) { cursor ->
            TransactionMoneyStatisticsVO(
                    cursor.getIntByColumnName("type") ?: 0,
                    cursor.getIntByColumnName("original_money") ?: 0,
                    cursor.getIntByColumnName("child_money") ?: 0,
                    cursor.getIntByColumnName("money") ?: 0,
                    cursor.getIntByColumnName("fee") ?: 0,
                    cursor.getIntByColumnName("total_count") ?: 0,
                    cursor.getStringByColumnName("from_capital_id"),
                    cursor.getStringByColumnName("to_capital_id"),
                    cursor.getStringByColumnName("transaction_time_group"),
                    cursor.getIntByColumnName("transaction_status") ?: 0,
                    cursor.getIntByColumnName("income_pay_excluded") ?: 0
            )
        }.fold(TransactionStatisticsVO()) { pre, transactionMoneyStatisticsVO ->
            when (transactionMoneyStatisticsVO.type) {
                // The fold changes and returns the same accumulator each time. Types not named in
                // any branch add to neither income nor pay.
                TransactionType.INCOME, TransactionType.COLLECTION, TransactionType.BORROW -> pre.income += transactionMoneyStatisticsVO.money
                TransactionType.EXPEND, TransactionType.LOAN, TransactionType.REPAYMENT -> pre.pay += transactionMoneyStatisticsVO.money
                TransactionType.REIMBURSEMENT -> {
                    // A negative reimbursement amount counts as income by its absolute value, so
                    // money -500 adds 500 to income, while money 300 adds 300 to pay.
                    if (transactionMoneyStatisticsVO.money < 0) pre.income += abs(transactionMoneyStatisticsVO.money)
                    else pre.pay += transactionMoneyStatisticsVO.money
                }
            }
            // Rows whose type is 10 leave count unchanged. Whether they touch income or pay
            // depends only on the when above.
            if (transactionMoneyStatisticsVO.type != 10) {//不计数
                pre.count += transactionMoneyStatisticsVO.totalCount
            }

            pre
        }
    }
}
