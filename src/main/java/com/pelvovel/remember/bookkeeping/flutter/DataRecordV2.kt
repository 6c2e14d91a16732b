/*
 * Remembers the book, the capital, and a category for each book and type, taken from the last
 * recorded transaction, and applies them to new ones. recordTransactionDTO updates this in-memory
 * state. prepareTransaction returns a copy of its source with those three fields replaced.
 */
package com.pelvovel.remember.bookkeeping.flutter

import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.model.Book
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import com.pelvovel.remember.bookkeeping.repository.model.Category
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO

class DataRecordV2 {
    private var book: Book? = null
    /**
     * Keyed by book id, then by template type, so each pair holds at most one category.
     */
    private val categoryMap = HashMap<String, MutableMap<TransactionTemplateType, Category>>()
    private var capital: Capital = Capital.EMPTY
    fun prepareTransaction(source: TransactionDTO): TransactionDTO {
        // 设置账本、类型、资产依据历史记录
        val prepareBook = book
        // The lookup uses the remembered book. If no book was recorded, the result has no book and
        // no category, whatever the source held.
        val prepareCategory = categoryMap[prepareBook?.id]?.get(source.transactionTemplateType)
        return source.copy(
            book = prepareBook?.copy(),
            category = prepareCategory?.copy(),
            capital = if (capital == Capital.EMPTY) Capital.EMPTY else capital.copy()
        )
    }

    fun recordTransactionDTO(source: TransactionDTO) {
        // 缓存账本、类型、资产
        val finalBook = source.book?.copy()
        val finalCategory = source.category
        if (finalBook != null) {
            if (finalCategory == null) {
                // A null category clears only this type's entry for the book; the other types keep
                // theirs.
                categoryMap[finalBook.id]?.remove(source.transactionTemplateType)
            } else {
                if (categoryMap[finalBook.id] == null) {
                    categoryMap[finalBook.id] =
                        hashMapOf(source.transactionTemplateType to finalCategory.copy())
                } else {
                    categoryMap[finalBook.id]?.set(
                        source.transactionTemplateType,
                        finalCategory.copy()
                    )
                }
            }
        }
        book = finalBook
        capital = source.capital
    }
}
