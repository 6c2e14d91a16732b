/*
 * Shows each remark string as one line of text, colored for dark or light mode by isDarkMode.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvovel.remember.bookkeeping.R

class MatchRemarkAdapter : BaseQuickAdapter<String, MatchRemarkAdapter.ViewHolder>(
        R.layout.item_match_remark_list,
        null
) {
    /**
     * Read on every bind, so changing it recolors only rows bound afterwards unless the list is
     * refreshed.
     */
    var isDarkMode = false

    override fun convert(holder: ViewHolder, item: String) {
        holder.tvRemark.text = "$item"
        if (isDarkMode) {
            holder.tvRemark.setTextColor(context.resources.getColor(R.color.colorWhiteTextFa))
        } else {
            holder.tvRemark.setTextColor(context.resources.getColor(R.color.colorPrimaryText21))
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var tvRemark: TextView = getView(R.id.tv_remark)
    }
}
