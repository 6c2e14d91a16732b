package com.pelvovel.remember.bookkeeping.repository

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.pelvovel.remember.bookkeeping.TestUsers
import com.pelvovel.remember.bookkeeping.repository.database.model.TransactionStatisticsFilter
import com.pelvovel.remember.bookkeeping.repository.model.Book
import com.pelvovel.remember.bookkeeping.repository.model.Category
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun savedTransactionIsFoundAgain() = runBlocking {
        val userId = TestUsers.newUser(context)
        TestUsers.insert(context, userId, "book", "id" to "b1", "name" to "Daily")
        TestUsers.insert(context, userId, "category", "id" to "c1", "book_id" to "b1", "name" to "Food", "type" to 2)
        val database = context.getUserRepository().database

        database.transactionDao.saveTransaction(TransactionDTO(
            money = "12.34", time = 1_700_000_000_000, remark = "lunch",
            book = Book("b1", "Daily"), category = Category("c1", "b1", type = 2),
            transactionTemplateType = TransactionTemplateType.EXPEND
        ))

        assertTrue(database.transactionDao.existTransactionByTimeAndMoney(1_699_999_999_000, 1_700_000_001_000, 1234))
        assertFalse(database.transactionDao.existTransactionByTimeAndMoney(1_699_999_999_000, 1_700_000_001_000, 1235))
        val statistics = database.statisticsDao.getTransactionStatistics(TransactionStatisticsFilter(bookId = "b1", includeTotalCount = true))
        assertEquals(1234, statistics.pay)
        assertEquals(0, statistics.income)
        assertEquals(1, statistics.count)
    }
}
