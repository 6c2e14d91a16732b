/*
 * Shows each amount string as one line of text prefixed with the fullwidth yen sign, colored for
 * dark or light mode by isDarkMode.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvovel.remember.bookkeeping.R

class MatchMoneyAdapter : BaseQuickAdapter<String, MatchMoneyAdapter.ViewHolder>(
        R.layout.item_match_money_list,
        null
) {
    /**
     * Read on every bind, so changing it affects only rows bound afterwards unless the list is
     * refreshed.
     */
    var isDarkMode = false

    override fun convert(holder: ViewHolder, item: String) {
        holder.tvMoney.text = "\uFFE5${item}"
        if (isDarkMode) {
            holder.tvMoney.setTextColor(context.resources.getColor(R.color.colorWhiteTextFa))
        } else {
            holder.tvMoney.setTextColor(context.resources.getColor(R.color.colorPrimaryText21))
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var tvMoney: TextView = getView(R.id.tv_money)
    }
}
