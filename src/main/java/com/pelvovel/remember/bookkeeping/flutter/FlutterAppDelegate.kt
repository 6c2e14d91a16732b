/*
 * Contract for reaching the app side: saving and checking transactions, listing books, categories
 * and capitals, reading the theme, creating a book, routing, and toggling the auto service and the
 * battery setting. Most calls suspend.
 */
package com.pelvovel.remember.bookkeeping.flutter

import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.model.Book
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import com.pelvovel.remember.bookkeeping.repository.model.Category
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO

interface FlutterAppDelegate {

    /**
     * 保存
     */
    suspend fun saveTransaction(source: TransactionDTO)

    /**
     * 设置是否开启服务
     */
    fun setIsStartAutoService(source: Boolean)

    /**
     * 是否开启服务，同步
     */
    fun isStartAutoService(): Boolean

    /**
     * 异步API
     */
    suspend fun getCurrentTheme(): Int
    /**
     * copyCategoryBookId may be null. The result carries the new book and its categories under
     * integer keys.
     */
    suspend fun createAndSelectAutoBook(name: String, copyCategoryBookId: String?): AutoBookCreateResult

    /**
     * 同步API
     */
    fun route(path: String, data: Any? = null)
    fun setIsIgnoreBattery(isIgnore: Boolean)
    suspend fun getCapitalList(): List<Capital>

    /**
     * Categories are requested per book and per template type, the same pairing DataRecordV2 uses
     * as its cache key.
     */
    suspend fun getCategoryList(bookId: String, transactionTemplateType: TransactionTemplateType): List<Category>
    suspend fun getBookList(): List<Book>

    /**
     * 判断是否存在对应的时间 + 金额的交易流水
     * @return 存在的话，返回true
     */
    suspend fun existTransactionByTimeAndMoney(time: Long, money: Int): Boolean

    suspend fun prepareTransaction(source: TransactionDTO): TransactionDTO
}
