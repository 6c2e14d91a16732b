/*
 * Applies a matched category and capital to an auto-bookkeeping transaction and shows them in
 * BookkeepingTransactionWindow1. invoke writes both values into the transaction, refreshes the
 * capital view, and marks the category on the expense or income page chosen by the transaction's
 * template type. When the category is not null, it also applies that category's default parameters
 * and redraws the category pages.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import com.pelvovel.remember.bookkeeping.repository.model.Category
import com.pelvovel.remember.bookkeeping.service.AutoBookkeepingTransaction

internal class Window1MatchCategoryCapitalCallback(
    private val transaction: AutoBookkeepingTransaction,
    private val window: BookkeepingTransactionWindow1
) : (Category?, Capital?) -> Unit {

    /**
     * Null values are stored too and clear the transaction's category or capital. Capital is
     * assigned before the capital view refreshes so the view shows the new value.
     */
    override fun invoke(category: Category?, capital: Capital?) {
        //回填进入transaction中
        transaction.category = category
        transaction.capital = capital
        window.updateCapitalView()

        //回填类别选中信息
        if (transaction.transactionTemplateType == TransactionTemplateType.EXPEND) {
            // Page 0 holds expense categories and page 1 income, matching the pager's order.
            window.mCategoryAdapter.getItem(0).selectCategoryItem = category
        } else {
            // Any template type other than EXPEND, INCOME included, marks the category on page 1.
            window.mCategoryAdapter.getItem(1).selectCategoryItem = category
        }
        //填充参数
        if (null != category) {
            // Only a real category supplies default parameters and triggers a redraw. A null one
            // just clears the selection on that page.
            window.setCategoryDefaultParams(
                category,
                transaction.transactionTemplateType
            )
            // The redraw comes last, after the selection and the default parameters are both in
            // place.
            window.mCategoryAdapter.notifyDataSetChanged()
        }
    }
}
