/*
 * Turns the transaction being edited in a BookkeepingTransactionWindow into a TransactionDTO,
 * saves it through the Flutter app delegate, and returns it. The isTransfer flag picks which
 * capital fields are kept: a transfer keeps the from and to capitals, and any other transaction
 * keeps its single capital.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider
import com.pelvovel.remember.bookkeeping.repository.model.Book
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import com.pelvovel.remember.bookkeeping.repository.model.Category
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO

internal class DoSaveTransaction(
    private val isTransfer: Boolean,
    private val window: BookkeepingTransactionWindow,
    private val date: Long,
    private val book: Book,
    private val category: Category?
) {
    /**
     * Suspends while the delegate saves, then returns the same DTO instance that was passed to the
     * save.
     */
    suspend operator fun invoke():TransactionDTO{
        // For a transfer, reimbursement is forced to false, capital becomes Capital.EMPTY and
        // discount is cleared. Otherwise fromCapital and toCapital become Capital.EMPTY. Any null
        // capital falls back to Capital.EMPTY.
        val transactionDTO = TransactionDTO(
            if (isTransfer) false else window.transaction.isReimbursement,
            window.transaction.money,
            date,
            window.transaction.remark,
            book = book,
            category = category,
            capital = if (isTransfer) Capital.EMPTY else window.transaction.capital
                ?: Capital.EMPTY,
            fromCapital = if (isTransfer) window.transaction.fromCapital
                ?: Capital.EMPTY else Capital.EMPTY,
            toCapital = if (isTransfer) window.transaction.toCapital ?: Capital.EMPTY
            else Capital.EMPTY,
            transactionTemplateType = window.transaction.transactionTemplateType,
            source = window.transaction.source,
            excluded = window.transaction.excluded,
            discount = if (isTransfer) "" else window.transaction.discount
        )
        FlutterAppDelegateProvider.getDelegate(window.mContext).saveTransaction(transactionDTO)
        return transactionDTO
    }
}
