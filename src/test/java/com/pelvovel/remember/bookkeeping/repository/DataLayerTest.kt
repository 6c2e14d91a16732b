/*
 * Exercises the per-user database through the repository's DAOs. The tests cover saving
 * transactions and reading them back, and listing books, categories and capitals in their stored
 * order. They also cover refusing invalid saves, failing on a missing database file, and storing
 * remark matches. Each test creates a user with TestUsers, seeds rows straight into tables by
 * name, then calls DAOs from getUserRepository().database inside runBlocking. Money goes in as
 * decimal strings and is stored in cents, so the expected rows and balances below are traced in
 * those units.
 */
package com.pelvovel.remember.bookkeeping.repository

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.pelvovel.remember.bookkeeping.TestUsers
import com.pelvovel.remember.bookkeeping.repository.database.model.TransactionStatisticsFilter
import com.pelvovel.remember.bookkeeping.repository.model.Book
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import com.pelvovel.remember.bookkeeping.repository.model.Category
import com.pelvovel.remember.bookkeeping.repository.model.CategoryMatch
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import com.pelvovel.remember.bookkeeping.repository.model.TransactionExclude
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

        // Saved through the DAO against the seeded book and category, with the money given as a
        // string.
        database.transactionDao.saveTransaction(TransactionDTO(
            money = "12.34", time = 1_700_000_000_000, remark = "lunch",
            book = Book("b1", "Daily"), category = Category("c1", "b1", type = 2),
            transactionTemplateType = TransactionTemplateType.EXPEND
        ))

        // The range spans one second either side of the saved time 1_700_000_000_000. Money is
        // matched in cents: 12.34 becomes 1234, so 1235 finds nothing.
        assertTrue(database.transactionDao.existTransactionByTimeAndMoney(1_699_999_999_000, 1_700_000_001_000, 1234))
        assertFalse(database.transactionDao.existTransactionByTimeAndMoney(1_699_999_999_000, 1_700_000_001_000, 1235))
        val statistics = database.statisticsDao.getTransactionStatistics(TransactionStatisticsFilter(bookId = "b1", includeTotalCount = true))
        // The statistics for book b1 count the one expense: pay is 1234 cents, income 0, and count
        // 1 because includeTotalCount is set.
        assertEquals(1234, statistics.pay)
        assertEquals(0, statistics.income)
        assertEquals(1, statistics.count)
    }

    @Test
    fun booksAreListedAndCreatedWithDefaultCategories() = runBlocking {
        val userId = TestUsers.newUser(context)
        TestUsers.insert(context, userId, "book", "id" to "b1", "name" to "Daily", "book_order" to 2)
        TestUsers.insert(context, userId, "book", "id" to "b2", "name" to "Trip", "book_order" to 1)
        TestUsers.insert(context, userId, "book", "id" to "b3", "name" to "Gone", "deleted" to 1)
        TestUsers.insert(context, userId, "book", "id" to "b4", "name" to "Off", "enable" to 0)
        val bookDao = context.getUserRepository().database.bookDao

        // Books are ordered by book_order ascending, so Trip (1) precedes Daily (2). b3 with
        // deleted=1 and b4 with enable=0 are left out.
        assertEquals(listOf(Book("b2", "Trip"), Book("b1", "Daily")), bookDao.getBookList())
        assertEquals(Book("b2", "Trip"), bookDao.getFirstBook())
        assertEquals("Daily", bookDao.getBook("b1")?.name)
        // A deleted book is not found by id either.
        assertNull(bookDao.getBook("b3"))

        // The second value maps category type to the new categories: type 2 gets 21 and type 1
        // gets 6.
        val (book, categories) = bookDao.insertBookWithDefaultCategories("New")
        assertEquals(listOf(21, 6), listOf(categories[2]?.size, categories[1]?.size))
        // The new book is appended after the seeded ones.
        assertEquals(book, bookDao.getBookList().last())
        val categoryDao = context.getUserRepository().database.categoryDao
        // Reading back type 1 gives the same names in the same order as those returned at
        // creation.
        assertEquals(categories[1]!!.map { it.name }, categoryDao.getCategoryList(book.id, 1).map { it.name })
    }

    @Test
    fun categoriesFormAParentChildTree() = runBlocking {
        val userId = TestUsers.newUser(context)
        // Unset arguments give a top-level, undeleted type-2 category of book b1 with order 0.
        fun category(id: String, name: String, parent: String = "", type: Int = 2, order: Int = 0, book: String = "b1", deleted: Int = 0) =
            TestUsers.insert(context, userId, "category", "id" to id, "name" to name, "parent_id" to parent, "type" to type,
                "category_order" to order, "book_id" to book, "deleted" to deleted)
        category("p1", "Food", order = 2)
        category("p2", "Home", order = 1)
        category("c1", "Snack", parent = "p1", order = 5)
        category("c2", "Fruit", parent = "p1", order = 3)
        category("c3", "Old", parent = "p1", deleted = 1)
        category("i1", "Salary", type = 1)
        category("x1", "Car", book = "b2", order = 9)
        val categoryDao = context.getUserRepository().database.categoryDao

        val tree = categoryDao.getCategoryList("b1", 2)
        // Only top-level, undeleted type-2 categories of b1 are listed, ordered by category_order:
        // Home (1) before Food (2).
        assertEquals(listOf("Home", "Food"), tree.map { it.name })
        // Children sit under their parent and are ordered the same way, Fruit (3) before Snack
        // (5). The deleted Old is dropped.
        assertEquals(listOf("Fruit", "Snack"), tree[1].child.map { it.name })
        // Across all books and types, still only top-level rows are listed, by order: Salary 0,
        // Home 1, Food 2, Car 9.
        assertEquals(listOf("Salary", "Home", "Food", "Car"), categoryDao.getAllCategoryList().map { it.name })
        assertEquals("Snack", categoryDao.getCategory("c1")?.name)
        // A deleted category is not returned by id.
        assertNull(categoryDao.getCategory("c3"))
        assertEquals("p1", categoryDao.getCategoryByName("b1", "Snack", 2)?.parentId)
        // The first category is the lowest-ordered top-level one of that book and type.
        assertEquals("p2", categoryDao.getFirstCategory("b1", 2)?.id)
        assertEquals("i1", categoryDao.getFirstCategory("b1", 1)?.id)
    }

    @Test
    fun capitalsCarryTheirCreditLimits() = runBlocking {
        val userId = TestUsers.newUser(context)
        TestUsers.insert(context, userId, "capital_basic", "id" to "a", "name" to "Cash", "balance" to 100, "capital_order" to 1)
        TestUsers.insert(context, userId, "capital_basic", "id" to "b", "name" to "Card", "type" to 2, "card_no" to "1234")
        // The credit limit lives in a separate table, keyed by credit_id pointing at the basic
        // row.
        TestUsers.insert(context, userId, "capital_credit", "credit_id" to "b", "credit_limit" to 500000)
        TestUsers.insert(context, userId, "capital_basic", "id" to "h", "name" to "Hidden", "hided" to 1)
        val capitalDao = context.getUserRepository().database.capitalDao

        // Card, inserted without a capital_order, comes ahead of Cash with order 1. Card carries
        // its card number and the 500000 limit, while Cash has a null limit. The hidden capital is
        // left out.
        assertEquals(listOf(Capital("b", "Card", "", 0, 500000, "1234", 2), Capital("a", "Cash", "", 100, null, "", 0)),
            capitalDao.getCapitalList())
        assertEquals("Cash", capitalDao.getCapital("a").name)
    }

    @Test
    fun saveWritesTypeStatusCentsAndBalances() = runBlocking {
        val userId = TestUsers.newUser(context)
        TestUsers.insert(context, userId, "book", "id" to "b1", "name" to "Daily")
        TestUsers.insert(context, userId, "category", "id" to "food", "book_id" to "b1", "type" to 2)
        TestUsers.insert(context, userId, "category", "id" to "pay", "book_id" to "b1", "type" to 1)
        TestUsers.insert(context, userId, "capital_basic", "id" to "a", "balance" to 10000)
        TestUsers.insert(context, userId, "capital_basic", "id" to "c")
        // This row has record_way 0. The query below filters on record_way=1 and the count expects
        // only the four saves, so this row must stay out of both.
        TestUsers.insert(context, userId, "transaction_basic", "id" to "manual", "record_way" to 0)
        val dao = context.getUserRepository().database.transactionDao
        val book = Book("b1")
        val food = Category("food", "b1", type = 2)

        // 12.34 becomes 1234 and the 1.5 discount becomes 150. The source, unique number and
        // exclusion flag are written into the same row.
        dao.saveTransaction(TransactionDTO(money = "12.34", time = 1000, book = book, category = food, capital = Capital("a"),
            transactionTemplateType = TransactionTemplateType.EXPEND, source = TransactionSource.WECHAT, uniqueNo = "W42",
            discount = "1.5", excluded = TransactionExclude(TransactionExclude.NO_BUDGET)))
        // An income's capital is stored as the to-account, unlike the expense above, whose capital
        // goes to from.
        dao.saveTransaction(TransactionDTO(money = "100", time = 2000, book = book, category = Category("pay", "b1", type = 1),
            capital = Capital("a"), transactionTemplateType = TransactionTemplateType.INCOME))
        // No capital is given, so no balance moves. This row's status column reads 1 where the
        // others read 2, and 5 becomes 500 cents.
        dao.saveTransaction(TransactionDTO(isReimbursement = true, money = "5", time = 3000, book = book, category = food,
            transactionTemplateType = TransactionTemplateType.EXPEND))
        // A transfer names both accounts and no category.
        dao.saveTransaction(TransactionDTO(money = "50", time = 4000, book = book, fromCapital = Capital("a"), toCapital = Capital("c"),
            transactionTemplateType = TransactionTemplateType.TRANSFER))

        // Rows come back in time order, so the expected list follows the save order, with each
        // row's columns joined by commas.
        val rows = TestUsers.query(context, userId, "SELECT type,transaction_status,money,discount,category_id,from_capital_id," +
            "to_capital_id,end_time,unique_no,source,excluded FROM transaction_basic WHERE record_way=1 ORDER BY time") { c ->
            (0 until c.columnCount).joinToString(",") { c.getString(it) }
        }
        // Traced: the expense is 1234 with discount 150 from a; the income is 10000 to a; the
        // reimbursement is 500 with no account; the transfer is 5000 from a to c, with end_time
        // equal to its time 4000.
        assertEquals(listOf("8,2,1234,150,food,a,,0,W42,1,1", "9,2,10000,0,pay,,a,0,,0,0",
            "3,1,500,0,food,,,0,,0,0", "2,2,5000,0,,a,c,4000,,0,0"), rows)
        // The balance of a is 10000 - 1234 + 10000 - 5000 = 13766, and the discount does not
        // change it. c receives 5000.
        assertEquals(listOf(13766, 5000), TestUsers.query(context, userId, "SELECT balance FROM capital_basic ORDER BY id") { it.getInt(0) })
        // Counts only the four saved rows, not the record_way 0 row.
        assertEquals(4, dao.getAutoRecordTransactionCount())
    }

    @Test
    fun saveIsRefusedForMissingBookCategoryOrCapital() = runBlocking {
        val userId = TestUsers.newUser(context)
        TestUsers.insert(context, userId, "book", "id" to "b1")
        TestUsers.insert(context, userId, "category", "id" to "food", "book_id" to "b1", "type" to 2)
        TestUsers.insert(context, userId, "capital_basic", "id" to "a")
        val dao = context.getUserRepository().database.transactionDao
        // Before each save, money is set to 1 and book to b1 unless one is named. The helper
        // returns the message of whatever the save throws, or null if the save succeeds.
        fun refusal(dto: TransactionDTO) = runCatching { runBlocking { dao.saveTransaction(dto.apply { money = "1"; book = book ?: Book("b1") }) } }
            .exceptionOrNull()?.message
        val expend = TransactionTemplateType.EXPEND
        val transfer = TransactionTemplateType.TRANSFER

        // Each case breaks one rule while the rest is valid: an unknown book, an unknown category,
        // an income paired with the type-2 category, and an unknown capital.
        assertEquals("账本不存在", refusal(TransactionDTO(book = Book("nope"), category = Category("food"), transactionTemplateType = expend)))
        assertEquals("分类不存在", refusal(TransactionDTO(category = Category("nope"), transactionTemplateType = expend)))
        assertEquals("请选择有效的分类", refusal(TransactionDTO(category = Category("food"), transactionTemplateType = TransactionTemplateType.INCOME)))
        assertEquals("资产不存在", refusal(TransactionDTO(category = Category("food"), capital = Capital("nope"), transactionTemplateType = expend)))
        // Transfers need both accounts, the two must differ, and both must exist. The side
        // reported is the one that is unknown: the to side for a→nope, the from side for nope→a.
        assertEquals("请选择转出账户", refusal(TransactionDTO(toCapital = Capital("a"), transactionTemplateType = transfer)))
        assertEquals("请选择转入账户", refusal(TransactionDTO(fromCapital = Capital("a"), transactionTemplateType = transfer)))
        assertEquals("转出账户和转入账户不能相同", refusal(TransactionDTO(fromCapital = Capital("a"), toCapital = Capital("a"), transactionTemplateType = transfer)))
        assertEquals("转入账户不存在", refusal(TransactionDTO(fromCapital = Capital("a"), toCapital = Capital("nope"), transactionTemplateType = transfer)))
        assertEquals("转出账户不存在", refusal(TransactionDTO(fromCapital = Capital("nope"), toCapital = Capital("a"), transactionTemplateType = transfer)))
        // None of the refused saves left a row behind.
        assertEquals(0, TestUsers.query(context, userId, "SELECT count(*) FROM transaction_basic") { it.getInt(0) }.single())
    }

    @Test
    fun missingDatabaseFileFailsAtOnce() = runBlocking {
        val userId = TestUsers.newUser(context)
        // The user's database file is removed before the repository opens it.
        TestUsers.databaseFile(context, userId).delete()

        val error = runCatching { context.getUserRepository().database.bookDao.getBookList() }.exceptionOrNull()
        // The first DAO call fails with FlutterDatabaseInitializationException, and the attempt
        // does not recreate the file.
        assertTrue(error is FlutterDatabaseInitializationException)
        assertFalse(TestUsers.databaseFile(context, userId).exists())
    }

    @Test
    fun remarkMatchesAreStoredAndFound() = runBlocking {
        TestUsers.newUser(context)
        val dao = context.getUserRepository().database.categoryMatchDao

        // Matches are keyed by remark and type. The second call for type 2 replaces Food with
        // Snack, and the type-1 call adds a separate row.
        dao.inputOrUpdateCategoryNameByRemark("KFC", "Food", 2, "Cash")
        dao.inputOrUpdateCategoryNameByRemark("KFC", "Snack", 2, "Cash")
        dao.inputOrUpdateCategoryNameByRemark("KFC", "Refund", 1, "Card")

        assertEquals("Snack", dao.getCategoryNameByRemark("KFC", 2))
        assertEquals("Card", dao.getCapitalNameByRemark("KFC", 1))
        // There is no row for type 3, so the lookup gives null.
        assertNull(dao.getCategoryNameByRemark("KFC", 3))
        // Without a type, every type's match comes back. The names are sorted because their order
        // is not part of the check.
        assertEquals(listOf("Refund", "Snack"), dao.getCategoryNameByRemark("KFC")?.sorted())
        assertEquals(listOf("Card", "Cash"), dao.getCapitalNameByRemark("KFC")?.sorted())
        // Only two rows remain: the overwritten type-2 match and the type-1 match.
        assertEquals(setOf(CategoryMatch("Snack", "KFC", 2), CategoryMatch("Refund", "KFC", 1)), dao.getAllData().toSet())
    }
}
