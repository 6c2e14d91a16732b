/*
 * Reads active books from the local SQLite database and creates a new book with its starter
 * categories. Each read gets an open helper through withOpenHelper and runs one query on its
 * readable database. Only rows with deleted=0 and enable=1 count as books. Creation builds the
 * book and category objects first, writes them all in one transaction on the writable database,
 * and returns those same objects grouped by category type.
 */
package com.pelvovel.remember.bookkeeping.repository.impl

import android.content.ContentValues
import com.pelvovel.remember.bookkeeping.repository.CategoryType
import com.pelvovel.remember.bookkeeping.repository.database.BookDao
import com.pelvovel.remember.bookkeeping.repository.getOne
import com.pelvovel.remember.bookkeeping.repository.model.Book
import com.pelvovel.remember.bookkeeping.repository.model.Category
import java.util.ArrayList
import java.util.UUID
import kotlin.io.use

internal class BookDaoImpl(private val openHelperProvider: UserSqliteOpenHelperProvider) : BookDao {
    /**
     * Fixed template for one starter category; it has no id or book, which toCategory adds for
     * each new book.
     */
    private data class DefaultCategorySpec(
        val name: String,
        val icon: String,
        val iconColor: String,
        val type: Int
    ) {
        /**
         * Each call draws a fresh random UUID with its hyphens removed, so two books built from
         * the same spec never share category ids; the caller supplies the order.
         */
        fun toCategory(bookId: String, order: Long): Category {
            return Category(
                id = UUID.randomUUID().toString().replace("-", ""),
                bookId = bookId,
                type = type,
                name = name,
                order = order,
                icon = icon,
                iconColor = iconColor
            )
        }
    }

    /**
     * Returns books in ascending book_order, or an empty list when no row matches. use closes the
     * cursor even when mapping fails, and any error while reading rows is rethrown as a
     * RuntimeException that keeps the cause.
     */
    override suspend fun getBookList(): List<Book> {
        return openHelperProvider.withOpenHelper { openHelper ->
            openHelper.readableDatabase.rawQuery(
                "SELECT id,name FROM book WHERE deleted=0 AND enable=1 ORDER BY book_order ASC",
                arrayOf()
            ).use { cursor ->
                try {
                    val list = ArrayList<Book>()
                    while (cursor.moveToNext()) {
                        list.add(
                            Book(
                                cursor.getString(cursor.getColumnIndexOrThrow("id")),
                                cursor.getString(cursor.getColumnIndexOrThrow("name"))
                            )
                        )
                    }
                    list
                } catch (e: Throwable) {
                    throw RuntimeException("toList throw exception:" + e.message, e)
                }
            }
        }
    }

    /**
     * Uses the same deleted/enable filter as the list, so a soft-deleted or disabled book is not
     * found. The id is bound as a query argument rather than spliced into the SQL, and getOne's
     * result is returned as is.
     */
    override suspend fun getBook(id: String): Book? {
        return openHelperProvider.withOpenHelper { openHelper ->
            openHelper.readableDatabase.rawQuery(
                "SELECT id,name FROM book WHERE deleted=0 AND enable=1 AND id=? ",
                arrayOf(id)
            ).getOne {
                Book(
                    it.getString(it.getColumnIndexOrThrow("id")),
                    it.getString(it.getColumnIndexOrThrow("name"))
                )
            }
        }
    }


    /**
     * Picks the book with the smallest book_order; if two books share that order, SQLite may
     * return either one.
     */
    override suspend fun getFirstBook(): Book? {
        return openHelperProvider.withOpenHelper { openHelper ->
            openHelper.readableDatabase.rawQuery(
                "SELECT id,name FROM book WHERE deleted=0 AND enable=1 ORDER BY book_order ASC LIMIT 1",
                arrayOf()
            ).getOne {
                Book(
                    it.getString(it.getColumnIndexOrThrow("id")),
                    it.getString(it.getColumnIndexOrThrow("name"))
                )
            }
        }
    }

    /**
     * Creates a book plus one category per entry of defaultCategorySpecs, and returns the book
     * with those categories keyed by type.
     */
    override suspend fun insertBookWithDefaultCategories(name: String): Pair<Book, Map<Int, List<Category>>> {
        return openHelperProvider.withOpenHelper { openHelper ->
            val db = openHelper.writableDatabase

            val bookId = uuid()
            // One timestamp fills created_at, updated_at and book_order for the book and every
            // category. Using book_order = now sorts a later book after earlier ones in
            // getBookList, as long as the clock moves forward.
            val now = System.currentTimeMillis()
            val book = Book(
                id = bookId,
                name = name
            )
            // Each category's order is now plus the spec's index. With now = 1000, the 27 specs
            // get 1000 to 1026. Building the objects before the transaction makes the returned
            // values match the rows written.
            val categories = defaultCategorySpecs.mapIndexed { index, spec ->
                spec.toCategory(bookId, now + index)
            }

            // insertOrThrow throws on any failed insert, which skips setTransactionSuccessful.
            // endTransaction in finally then rolls back the book and any categories already
            // inserted, so a failure leaves no partial book behind.
            try {
                db.beginTransaction()
                db.insertOrThrow("book", null, ContentValues().apply {
                    put("id", book.id)
                    put("name", book.name)
                    put("seq_id", -1)
                    put("deleted", 0)
                    put("sync_status", 0)
                    put("enable", 1)
                    put("created_at", now)
                    put("updated_at", now)
                    put("book_order", now)
                })

                categories.forEach {
                    db.insertOrThrow("category", null, ContentValues().apply {
                        put("id", it.id)
                        // toCategory never sets parentId, so this writes whatever Category holds
                        // by default.
                        put("parent_id", it.parentId)
                        put("name", it.name)
                        put("icon", it.icon)
                        put("icon_color", it.iconColor)
                        put("type", it.type)
                        put("book_id", bookId)
                        put("seq_id", -1)
                        put("sync_status", 0)
                        put("deleted", 0)
                        put("created_at", now)
                        put("updated_at", now)
                        put("category_order", it.order)
                    })
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }

            // groupBy keeps list order inside each group, so the specs below give 21 EXPEND and 6
            // INCOME categories, each in spec order.
            book to categories.groupBy { it.type }
        }
    }

    /**
     * Same id scheme as toCategory: a UUID's 36 characters minus its 4 hyphens leaves 32.
     */
    private fun uuid(): String = UUID.randomUUID().toString().replace("-", "")

    companion object {
        private const val CATEGORY_ICON_HOST =
            "http://storage.ledger-app.example/bookKeeping/app/icon/category/"

        // List position sets each category's order in a new book. Two names appear under both
        // types with the same text; they stay separate rows, told apart by type and id.
        private val defaultCategorySpecs = listOf(
            DefaultCategorySpec("吃饭", CATEGORY_ICON_HOST + "ic_category_eat.png", "#FF4CAF50", CategoryType.EXPEND),
            DefaultCategorySpec("零食", CATEGORY_ICON_HOST + "ic_category_snacks.png", "#FF4CAF50", CategoryType.EXPEND),
            DefaultCategorySpec("水果", CATEGORY_ICON_HOST + "ic_category_fruits.png", "#FF4CAF50", CategoryType.EXPEND),
            DefaultCategorySpec("饮料", CATEGORY_ICON_HOST + "ic_category_drinks.png", "#FF4CAF50", CategoryType.EXPEND),
            DefaultCategorySpec("房租", CATEGORY_ICON_HOST + "ic_category_pay_rent.png", "#FF9C27B0", CategoryType.EXPEND),
            DefaultCategorySpec("交通", CATEGORY_ICON_HOST + "ic_category_traffic_main.png", "#FF3F51B4", CategoryType.EXPEND),
            DefaultCategorySpec("娱乐", CATEGORY_ICON_HOST + "ic_category_entertainment_main.png", "#FF03A9F4", CategoryType.EXPEND),
            DefaultCategorySpec("运动", CATEGORY_ICON_HOST + "ic_category_sports_main.png", "#FF009688", CategoryType.EXPEND),
            DefaultCategorySpec("健身", CATEGORY_ICON_HOST + "ic_category_fitness.png", "#FF009688", CategoryType.EXPEND),
            DefaultCategorySpec("购物", CATEGORY_ICON_HOST + "ic_category_shopping.png", "#FF4CAF50", CategoryType.EXPEND),
            DefaultCategorySpec("数码产品", CATEGORY_ICON_HOST + "ic_category_consumer_electronics_main.png", "#FFFF9800", CategoryType.EXPEND),
            DefaultCategorySpec("工作学习", CATEGORY_ICON_HOST + "ic_category_work_learning_main.png", "#FF795548", CategoryType.EXPEND),
            DefaultCategorySpec("人情", CATEGORY_ICON_HOST + "ic_category_relationship_main.png", "#FFE91E62", CategoryType.EXPEND),
            DefaultCategorySpec("投资理财", CATEGORY_ICON_HOST + "ic_category_financing_main.png", "#FFF44335", CategoryType.EXPEND),
            DefaultCategorySpec("日常", CATEGORY_ICON_HOST + "ic_category_daily_main.png", "#FF8BC34A", CategoryType.EXPEND),
            DefaultCategorySpec("汽车", CATEGORY_ICON_HOST + "ic_category_car_main.png", "#FFCDDC39", CategoryType.EXPEND),
            DefaultCategorySpec("育儿", CATEGORY_ICON_HOST + "ic_category_parenting_main.png", "#FFF4511E", CategoryType.EXPEND),
            DefaultCategorySpec("医疗", CATEGORY_ICON_HOST + "ic_category_medical_health_care_main.png", "#FF2196F2", CategoryType.EXPEND),
            DefaultCategorySpec("家庭", CATEGORY_ICON_HOST + "ic_category_famliy.png", "#FF2196F2", CategoryType.EXPEND),
            DefaultCategorySpec("捐赠", CATEGORY_ICON_HOST + "ic_category_donate.png", "#FF00BCD4", CategoryType.EXPEND),
            DefaultCategorySpec("其他", CATEGORY_ICON_HOST + "ic_category_other.png", "#FF00BCD4", CategoryType.EXPEND),
            DefaultCategorySpec("收益", CATEGORY_ICON_HOST + "ic_category_revenue_main.png", "#FFF44336", CategoryType.INCOME),
            DefaultCategorySpec("工资", CATEGORY_ICON_HOST + "ic_category_salary.png", "#FFF44336", CategoryType.INCOME),
            DefaultCategorySpec("奖金", CATEGORY_ICON_HOST + "ic_category_bonus.png", "#FFF44336", CategoryType.INCOME),
            DefaultCategorySpec("零花钱", CATEGORY_ICON_HOST + "ic_category_pocket_money.png", "#FFF44336", CategoryType.INCOME),
            DefaultCategorySpec("投资理财", CATEGORY_ICON_HOST + "ic_category_financing_main.png", "#FFF44335", CategoryType.INCOME),
            DefaultCategorySpec("其他", CATEGORY_ICON_HOST + "ic_category_revenue_other.png", "#FFF44336", CategoryType.INCOME)
        )
    }
}
