package com.pelvovel.remember.bookkeeping.service.ui

import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import com.pelvovel.remember.bookkeeping.repository.model.Category
import com.pelvovel.remember.bookkeeping.service.AutoBookkeepingTransaction

internal class Window1MatchCategoryCapitalCallback(
    private val bookkeepingTransaction1: AutoBookkeepingTransaction,
    private val bookkeepingTransaction: BookkeepingTransactionWindow1
) : (Category?, Capital?) -> Unit {

    /**
     * Null values are stored too and clear the transaction's category or capital. Capital is
     * assigned before the capital view refreshes so the view shows the new value.
     */
    override fun invoke(category: Category?, capital: Capital?) {
        //回填进入bookkeepingTransaction1中
        bookkeepingTransaction1.category = category
        bookkeepingTransaction1.capital = capital
        bookkeepingTransaction.updateCapitalView()

        //回填类别选中信息
        if (bookkeepingTransaction1.transactionTemplateType == TransactionTemplateType.EXPEND) {
            // Page 0 holds expense categories and page 1 income, matching the pager's order.
            bookkeepingTransaction.mCategoryAdapter.getItem(0).selectCategoryItem = category
        } else {
            bookkeepingTransaction.mCategoryAdapter.getItem(1).selectCategoryItem = category
        }
        //填充参数
        if (null != category) {
            // Only a real category supplies default parameters and triggers a redraw. A null one
            // just clears the selection on that page.
            bookkeepingTransaction.setCategoryDefaultParams(
                category,
                bookkeepingTransaction1.transactionTemplateType
            )
            bookkeepingTransaction.mCategoryAdapter.notifyDataSetChanged()
        }
    }
}
