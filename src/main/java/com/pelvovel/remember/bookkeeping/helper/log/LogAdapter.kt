/*
 * Binds each log string to the tv_name text of an item_log row, while BaseQuickAdapter supplies
 * the list and the view holders.
 */
package com.pelvovel.remember.bookkeeping.helper.log

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvovel.remember.bookkeeping.R

/**
 * One log line per row of the log dialog.
 */
class LogAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_log) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_name, item)
    }
}
