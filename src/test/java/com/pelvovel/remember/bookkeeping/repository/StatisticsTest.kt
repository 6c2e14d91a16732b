/*
 * Checks the statistics DAO against a fixed set of transactions: each TransactionStatisticsFilter
 * option is applied mostly on its own, and the resulting pay, income and count are compared. Rows
 * are written straight into the user's tables with TestUsers.insert. getTransactionStatistics is
 * then called through the user repository's database. Every expected figure is the sum of the rows
 * a filter keeps, so changing one seeded row shifts several assertions at once.
 */
package com.pelvovel.remember.bookkeeping.repository

import android.app.Application
import com.pelvovel.remember.bookkeeping.TestUsers
import com.pelvovel.remember.bookkeeping.repository.database.model.TransactionStatisticsFilter
import com.pelvovel.remember.bookkeeping.repository.model.TransactionExclude
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun filtersGiveTheirRangesAndFigures() = runBlocking {
        val userId = TestUsers.newUser(context)
        var n = 0
        // Inserts a row with status 2, in book b1 unless told otherwise. Ids default to t0, t1 and
        // so on, and the counter advances only when no id is passed.
        fun row(type: Int, money: Int, time: Long, category: String = "", from: String = "", to: String = "", excluded: Int = 0,
                book: String = "b1", parent: String = "", id: String = "t${n++}") =
            TestUsers.insert(context, userId, "transaction_basic", "id" to id, "type" to type, "money" to money, "time" to time,
                "category_id" to category, "from_capital_id" to from, "to_capital_id" to to, "excluded" to excluded,
                "book_id" to book, "parent_id" to parent, "transaction_status" to 2)
        // snack is a child of food, so it counts only when child categories are included.
        TestUsers.insert(context, userId, "category", "id" to "food", "book_id" to "b1")
        TestUsers.insert(context, userId, "category", "id" to "snack", "book_id" to "b1", "parent_id" to "food")
        // The b1 rows are pay of types 8 and 3, income of type 9, a type 2 transfer and one type 8
        // row with excluded 2; rows in other books stay out of every b1 sum.
        row(8, 1000, 1000, category = "food", from = "a")
        row(8, 500, 2000, category = "snack", excluded = TransactionExclude.NO_BUDGET)
        row(9, 3000, 3000, to = "a")
        row(3, 400, 4000)
        row(8, 200, 1000, category = "food", excluded = 2)
        row(2, 700, 1000, from = "a", to = "b")
        row(8, 9999, 1000, book = "b2")
        // In b3 a child row points at a parent row, and the two are told apart by overflowMoney.
        row(8, 100, 1000, book = "b3", id = "parent")
        row(8, 150, 1000, book = "b3", parent = "parent")
        val dao = context.getUserRepository().database.statisticsDao
        // Runs one query and keeps pay, income and count, in that order.
        fun figures(filter: TransactionStatisticsFilter) =
            runBlocking { dao.getTransactionStatistics(filter) }.let { listOf(it.pay, it.income, it.count) }

        // Pay is 1000+500+400 = 1900, leaving out the transfer and the excluded-2 row. Four b1
        // rows are counted, and count stays 0 unless includeTotalCount is set.
        assertEquals(listOf(1900, 3000, 4), figures(TransactionStatisticsFilter(bookId = "b1", includeTotalCount = true)))
        // Both bounds are inclusive: the 500 at 2000 and the 3000 at 3000 count, while the 400 at
        // 4000 does not.
        assertEquals(listOf(500, 3000, 0), figures(TransactionStatisticsFilter(bookId = "b1", startTime = 2000, endTime = 3000)))
        assertEquals(listOf(900, 3000, 0), figures(TransactionStatisticsFilter(bookId = "b1", startTime = 2000)))
        // Only the type 8 row at 1000 that is not excluded remains.
        assertEquals(listOf(1000, 0, 0), figures(TransactionStatisticsFilter(bookId = "b1", endTime = 1000)))
        // food gives 1000 plus its child snack's 500; without includeChildCategory, only food
        // itself counts.
        assertEquals(listOf(1500, 0, 0), figures(TransactionStatisticsFilter(bookId = "b1", categoryId = "food", includeChildCategory = true)))
        assertEquals(listOf(1000, 0, 0), figures(TransactionStatisticsFilter(bookId = "b1", categoryId = "food")))
        // Capital a matches pay spent from it and income paid into it; the transfer out of a adds
        // nothing.
        assertEquals(listOf(1000, 3000, 0), figures(TransactionStatisticsFilter(bookId = "b1", capitalId = "a")))
        assertEquals(listOf(0, 3000, 0), figures(TransactionStatisticsFilter(bookId = "b1", capitalId = "a", includePay = false)))
        assertEquals(listOf(0, 3000, 0), figures(TransactionStatisticsFilter(bookId = "b1", includedTypeList = listOf(9))))
        assertEquals(listOf(1900, 0, 0), figures(TransactionStatisticsFilter(bookId = "b1", includeIncome = false)))
        // includeBudget true drops the NO_BUDGET 500 (1900−500 = 1400), while false keeps only
        // that row.
        assertEquals(listOf(1400, 3000, 0), figures(TransactionStatisticsFilter(bookId = "b1", includeBudget = true)))
        assertEquals(listOf(500, 0, 0), figures(TransactionStatisticsFilter(bookId = "b1", includeBudget = false)))
        // With includePayIncomeStatistics false, only the 200 row with excluded 2 remains.
        assertEquals(listOf(200, 0, 0), figures(TransactionStatisticsFilter(bookId = "b1", includePayIncomeStatistics = false)))
        // Grouping by time and by status leaves the totals the same as without them.
        assertEquals(listOf(1900, 3000, 4),
            figures(TransactionStatisticsFilter(bookId = "b1", timeGroup = "%Y-%m", groupByStatus = true, includeTotalCount = true)))
        // By default b3 sums to 100, the parent row's money; with overflowMoney false, the child's
        // 150 is taken instead.
        assertEquals(listOf(100, 0, 0), figures(TransactionStatisticsFilter(bookId = "b3")))
        assertEquals(listOf(150, 0, 0), figures(TransactionStatisticsFilter(bookId = "b3", overflowMoney = false)))
    }
}
