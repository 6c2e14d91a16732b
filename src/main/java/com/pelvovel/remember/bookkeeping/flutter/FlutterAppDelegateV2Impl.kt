/*
 * Connects native auto-bookkeeping to the Flutter UI over a MethodChannel, and reads and writes
 * the local user database on the IO dispatcher. Most calls toward Flutter are launched on the main
 * scope without waiting for a reply. Book creation is the exception: it waits for Flutter's answer
 * and falls back to a native insert. prepareTransaction fills in book, category and capital for a
 * detected transaction. saveTransaction stores it and writes remark mappings that later
 * prepareTransaction calls read back, so the two cooperate through the database.
 */
package com.pelvovel.remember.bookkeeping.flutter

import android.content.Context
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.analysis.analysis.getMainScope
import com.pelvovel.remember.bookkeeping.constants.AUTO_RECORD_TRANSACTION_COUNT
import com.pelvovel.remember.bookkeeping.constants.TRANSACTION_REMARK_MAX_LENGTH
import com.pelvovel.remember.bookkeeping.repository.CategoryType
import com.pelvovel.remember.bookkeeping.repository.TransactionSource
import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.getAppSetting
import com.pelvovel.remember.bookkeeping.repository.getUserRepository
import com.pelvovel.remember.bookkeeping.repository.isVip
import com.pelvovel.remember.bookkeeping.repository.notifyRepositoryChanged
import com.pelvovel.remember.bookkeeping.repository.model.Book
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import com.pelvovel.remember.bookkeeping.repository.model.Category
import com.pelvovel.remember.bookkeeping.repository.model.PlatformDataChangeType
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import com.pelvovel.remember.bookkeeping.utils.CategoryUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class FlutterAppDelegateV2Impl(
    internal val context: Context,
    internal val methodChannelProvider: MethodChannelProvider
) : FlutterAppDelegate, MethodChannel.MethodCallHandler {

    /**
     * The same instance adjusts each incoming transaction in prepareTransaction and is given every
     * saved one at the end of saveTransaction.
     */
    private val dataRecord = DataRecordV2()
    /**
     * Held only in memory on this instance, so a new instance starts with false whatever Flutter
     * last received.
     */
    private var _isStartAutoService = false

    override suspend fun getCurrentTheme(): Int = context.getAppSetting().themeType

    override fun route(path: String, data: Any?) {
        // Fire-and-forget: invokeMethod is given no result callback, so the caller returns before
        // Flutter handles the route.
        getMainScope().launch {
            methodChannelProvider.getMethodChannel().invokeMethod(
                "route", mapOf(
                    "path" to path,
                    "data" to data
                )
            )
        }
    }

    override suspend fun getBookList(): List<Book> {
        return withContext(Dispatchers.IO) {
            context.getUserRepository().database.bookDao.getBookList()
        }
    }

    override suspend fun createAndSelectAutoBook(
        name: String,
        copyCategoryBookId: String?
    ): AutoBookCreateResult {
        // With no channel available right now, the book is created natively.
        val methodChannel = methodChannelProvider.directGetMethodChannel()
            ?: return createAndSelectAutoBookByNative(name)
        val data = try {
            // Any failure falls back to the native path, including a Flutter error, a missing
            // handler or the 1500 ms timeout. TimeoutCancellationException is an Exception, so the
            // catch takes it. A non-map reply fails the reified cast and also falls back. The
            // native path receives only the name.
            withTimeout(1500L) {
                methodChannel.invokeMethodForResult<Map<*, *>>(
                    "createAndSelectAutoBook",
                    mapOf(
                        "name" to name,
                        "copyCategoryBookId" to (copyCategoryBookId ?: "")
                    )
                )
            }
        } catch (e: Exception) {
            return createAndSelectAutoBookByNative(name)
        }
        // This check sits outside the try. A reply that arrives but lacks a non-empty id or name
        // therefore throws instead of falling back.
        val id = data["id"] as? String
        val bookName = data["name"] as? String
        if (id.isNullOrEmpty() || bookName.isNullOrEmpty()) {
            throw FlutterAppException(message = context.getString(R.string.auto_bookkeeping_create_book_failed))
        }
        return AutoBookCreateResult(
            book = Book(id, bookName),
            categoryMap = parseCategoryMap(data["categoryMap"])
        )
    }

    /**
     * The DAO returns a pair: the new book first, then its default categories keyed by type.
     */
    private suspend fun createAndSelectAutoBookByNative(name: String): AutoBookCreateResult {
        return withContext(Dispatchers.IO) {
            val result = context.getUserRepository().database.bookDao.insertBookWithDefaultCategories(name)
            AutoBookCreateResult(
                book = result.first,
                categoryMap = result.second
            )
        }
    }

    /**
     * Keys may arrive as strings or numbers: both "1" and 1 become 1. If both occur, toMap keeps
     * the later entry. Entries with non-numeric keys or non-list values are dropped, and so is any
     * list item parseCategory rejects.
     */
    private fun parseCategoryMap(source: Any?): Map<Int, List<Category>> {
        val raw = source as? Map<*, *> ?: return emptyMap()
        return raw.mapNotNull { (key, value) ->
            val type = key?.toString()?.toIntOrNull() ?: return@mapNotNull null
            val list = value as? List<*> ?: return@mapNotNull null
            type to list.mapNotNull { parseCategory(it) }
        }.toMap()
    }

    /**
     * Only "id" is required. Missing fields default to "", type 0 and order -1. Numeric fields
     * accept any Number because the channel may deliver Int or Long. Children are parsed
     * recursively with the same rules.
     */
    private fun parseCategory(source: Any?): Category? {
        val map = source as? Map<*, *> ?: return null
        val id = map["id"] as? String ?: return null
        return Category(
            id = id,
            bookId = map["bookId"] as? String ?: "",
            parentId = map["parentId"] as? String ?: "",
            type = (map["type"] as? Number)?.toInt() ?: 0,
            name = map["name"] as? String ?: "",
            icon = map["icon"] as? String ?: "",
            iconColor = map["iconColor"] as? String ?: "",
            order = (map["order"] as? Number)?.toLong() ?: -1L,
            child = (map["child"] as? List<*>)?.mapNotNull { parseCategory(it) }?.toMutableList() ?: mutableListOf()
        )
    }

    override suspend fun getCategoryList(
        bookId: String,
        transactionTemplateType: TransactionTemplateType
    ): List<Category> {
        return withContext(Dispatchers.IO) {
            // Every template type other than INCOME, TRANSFER included, reads expense categories.
            val categoryType =
                if (transactionTemplateType == TransactionTemplateType.INCOME) CategoryType.INCOME
                else CategoryType.EXPEND
            context.getUserRepository().database.categoryDao.getCategoryList(bookId, categoryType)
        }
    }

    override suspend fun getCapitalList(): List<Capital> {
        return withContext(Dispatchers.IO) {
            // Capital.EMPTY is inserted at index 0, so the list is never empty and its first entry
            // is the placeholder.
            context.getUserRepository().database.capitalDao.getCapitalList()
                .toMutableList()
                .apply { add(0, Capital.EMPTY) }
        }
    }

    override suspend fun prepareTransaction(source: TransactionDTO): TransactionDTO {
        return withContext(Dispatchers.IO) {
            val transaction = dataRecord.prepareTransaction(source)
            val userRepository = context.getUserRepository()
            // The book is chosen in order: the transaction's own book, then the user's setting,
            // then the first book if the id is empty or not found.
            val defaultBookId = transaction.book?.id ?: userRepository.userSettings().bookId
            val book = defaultBookId.takeIf { it.isNotEmpty() }?.let {
                userRepository.database.bookDao.getBook(it)
            } ?: userRepository.database.bookDao.getFirstBook()
            // With no book at all, nothing can be matched, so category and capital are cleared.
            if (book == null) {
                return@withContext transaction.copy(
                    book = null,
                    category = null,
                    capital = Capital.EMPTY
                )
            }

            val transactionType = source.categoryType
            // A remark seen in an earlier save decides the category first. Otherwise keyword rules
            // run, chosen by template type and compared by value.
            val categoryName = userRepository.database.categoryMatchDao.getCategoryNameByRemark(
                source.remark,
                transactionType
            ).let { matchedName ->
                if (!matchedName.isNullOrEmpty()) matchedName
                else {
                    if (source.transactionTemplateType.value == TransactionTemplateType.EXPEND.value) {
                        CategoryUtils.payCategorizeTransaction(source.remark)
                    } else {
                        CategoryUtils.incomeCategorizeTransaction(source.remark)
                    }
                }
            }
            // If the named category is absent in this book, the book's first category of that type
            // is used; it can still be null.
            val category = userRepository.database.categoryDao.getCategoryByName(
                book.id,
                categoryName,
                transactionType
            ) ?: userRepository.database.categoryDao.getFirstCategory(book.id, transactionType)
            val allCapitalList = userRepository.database.capitalDao.getCapitalList()
            var capital: Capital? = null

            // Income matches only by transaction source. Each account whose name contains the
            // platform's name overwrites the previous one, so the last match in list order wins.
            if (source.transactionTemplateType.value == TransactionTemplateType.INCOME.value) {
                allCapitalList.forEach {
                    if (source.source == TransactionSource.WECHAT &&
                        it.name.contains("微信")
                       ) {
                        capital = it
                    } else if (source.source == TransactionSource.ALIPAY &&
                        it.name.contains("支付宝")) {
                        capital = it
                    }
                }
            } else {
                allCapitalList.forEach {
                    // Matching works in both directions as substrings. A source capital "Bank Card
                    // 1234" matches an account named "Bank Card", and so does the reverse. An
                    // empty source name is skipped because every name contains "".
                    if (source.capital.name.isNotEmpty() && (source.capital.name.contains(it.name) ||
                        it.name.contains(source.capital.name))) {/**识别：模糊识别，取最后一个匹配*/
                        capital = it
                    }
                }
                // 历史记录匹配逻辑：匹配同样备注的交易记录的账户
                // 优于系统判断
                if (capital == null) {
                    // This tries the account name saved with the same remark by saveTransaction,
                    // compared exactly. It runs only when fuzzy matching found nothing.
                    val historyCapitalName = userRepository.database.categoryMatchDao.getCapitalNameByRemark(
                        source.remark, transactionType)
                    historyCapitalName?.let { name ->
                        allCapitalList.forEach {
                            if (name == it.name) { /**对比：精准识别*/
                                capital = it
                            }
                        }
                    }
                }
                if (capital == null) { // 模糊的系统判断：按交易来源匹配名称含“微信”或“支付宝”的账户
                    if (source.source == TransactionSource.WECHAT) {
                        allCapitalList.forEach {
                            if (it.name.contains("微信")) {
                                capital = it
                            }
                        }
                    } else if (source.source == TransactionSource.ALIPAY) {
                        allCapitalList.forEach {
                            if (it.name.contains("支付宝")) {
                                capital = it
                            }
                        }
                    }
                }
            }

            // An unmatched capital becomes Capital.EMPTY, the same placeholder getCapitalList puts
            // first.
            transaction.copy(
                book = book,
                category = category,
                capital = capital ?: Capital.EMPTY
            )
        }
    }

    override suspend fun saveTransaction(source: TransactionDTO) {
        withContext(Dispatchers.IO) {
            val userRepository = context.getUserRepository()
            // Non-VIP users are limited by the stored auto-record count. With N =
            // AUTO_RECORD_TRANSACTION_COUNT and N already recorded, the next save throws code "1"
            // before anything is written.
            if (!context.isVip()) {
                val autoBookkeepingCount =
                    userRepository.database.transactionDao.getAutoRecordTransactionCount()
                if (autoBookkeepingCount >= AUTO_RECORD_TRANSACTION_COUNT) {
                    throw FlutterAppException(
                        code = "1",
                        message = context.getString(R.string.auto_bookkeeping_toast_vip)
                    )
                }
            }
            // Validated before the insert, so an overlong remark leaves the database untouched.
            if (source.remark.length > TRANSACTION_REMARK_MAX_LENGTH) {
                throw RuntimeException("备注长度不能超过$TRANSACTION_REMARK_MAX_LENGTH")
            }

            userRepository.database.transactionDao.saveTransaction(source)
            val category = source.category
            // Transfers and uncategorised saves write no mapping. The mappings written here are
            // what prepareTransaction looks up by remark for category and capital.
            if (source.transactionTemplateType != TransactionTemplateType.TRANSFER &&
                category != null
            ) {/**保存备注和分类的映射关系到数据库*/
                userRepository.database.categoryMatchDao.inputOrUpdateCategoryNameByRemark(
                    remark = source.remark,
                    categoryName = category.name,
                    type = source.categoryType,
                    capitalName = source.capital.name
                )
            }
            notifyRepositoryChanged(setOf(PlatformDataChangeType.TRANSACTION))

            // This is launched rather than awaited, so saveTransaction returns without waiting for
            // notifyTransactionUpdated.
            getMainScope().launch {
                notifyTransactionUpdated()
            }
            // Runs after the save on IO. The launched notification may run before or after this
            // call.
            dataRecord.recordTransactionDTO(source) // 记录记账的数据
        }
    }

    override fun setIsStartAutoService(source: Boolean) {
        // The flag is set immediately. If no channel is available, Flutter gets no message but the
        // flag keeps the new value.
        _isStartAutoService = source
        getMainScope().launch {
            methodChannelProvider.directGetMethodChannel()?.invokeMethod(
                "setIsStartService", mapOf(
                    "isStart" to source,
                ))
        }
    }

    override fun isStartAutoService() = _isStartAutoService

    override suspend fun existTransactionByTimeAndMoney(time: Long, money: Int): Boolean {
        return withContext(Dispatchers.IO) {
            existTransactionByTimeAndMoneyOnIo(time, money)
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Flutter -> Kotlin
    }

    override fun setIsIgnoreBattery(isIgnore: Boolean) {
        // Uses getMethodChannel, not the nullable directGetMethodChannel, and does not wait for
        // Flutter's reply.
        getMainScope().launch {
            methodChannelProvider.getMethodChannel().invokeMethod(
                "setIsIgnoreBattery", mapOf(
                    "isIgnoreBattery" to isIgnore,
                ))
        }
    }

    /**
     * Flutter channel calls must run on the platform main thread, so the call switches to
     * Dispatchers.Main. Because T is reified, the cast is checked at run time: a reply of the
     * wrong type throws ClassCastException to the caller.
     */
    private suspend inline fun <reified T> MethodChannel.invokeMethodForResult(
        method: String,
        arguments: Any?
    ): T = withContext(Dispatchers.Main) {
        invokeMethodForResult<Any>(
            channel = this@invokeMethodForResult,
            method = method,
            arguments = arguments,
            owner = this@FlutterAppDelegateV2Impl
        ) as T
    }

}
