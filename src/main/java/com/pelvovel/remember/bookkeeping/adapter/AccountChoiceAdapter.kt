package com.pelvovel.remember.bookkeeping.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.ktx.showCardNo
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import com.pelvovel.remember.bookkeeping.utils.MoneyUtils

/**
 * Rows of the older menu's account picker: a debit account shows its balance, a credit account
 * (one with a creditLimit) also its limit; the row of selectId is marked selected.
 */
class AccountChoiceAdapter : BaseQuickAdapter<Capital, BaseViewHolder>(R.layout.item_auto_bookkeeping_account_choice) {

    private var isDarkMode = false

    private var selectId = ""

    fun setDarkMode(isDarkMode: Boolean) {
        this.isDarkMode = isDarkMode
    }

    fun setSelectId(selectId: String) {
        this.selectId = selectId
    }

    override fun convert(holder: BaseViewHolder, item: Capital) {
        val isCredit = item.creditLimit != null
        holder.setGone(R.id.cl_debit_capital, isCredit)
        holder.setGone(R.id.cl_credit_capital, !isCredit)
        val name = if (item.cardNo.isNotEmpty()) item.name + "(" + item.cardNo.showCardNo + ")" else item.name
        val group = holder.getView<View>(if (isCredit) R.id.cl_credit_capital else R.id.cl_debit_capital)
        group.isSelected = selectId == item.id
        group.setBackgroundResource(
            if (isDarkMode) R.drawable.selector_capital_item_dark else R.drawable.selector_capital_item_light
        )
        val tvName = holder.getView<TextView>(if (isCredit) R.id.tv_credit_account_name else R.id.tv_debit_account_name)
        val tvBalance = holder.getView<TextView>(if (isCredit) R.id.tv_credit_balance else R.id.tv_debit_balance)
        tvName.text = name
        tvName.setTextColor(
            ContextCompat.getColor(context, if (isDarkMode) R.color.dark_primary_text else R.color.light_primary_text)
        )
        tvBalance.text = MoneyUtils.cent2Yuan(item.balance)
        tvBalance.setTextColor(
            ContextCompat.getColor(context, if (item.balance >= 0) R.color.red_light else R.color.green_light)
        )
        if (isCredit) {
            // What is left of the limit, never below zero.
            val available = if (item.balance > 0) item.creditLimit!! else maxOf(item.creditLimit!! + item.balance, 0)
            holder.setText(
                R.id.tv_credit_limit,
                context.getString(R.string.auto_bookkeeping_account_limit, MoneyUtils.cent2Yuan(available))
            )
        }
    }
}
