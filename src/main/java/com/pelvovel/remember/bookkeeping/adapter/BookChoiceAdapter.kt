package com.pelvovel.remember.bookkeeping.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.repository.model.Book

/**
 * Rows of the older menu's book picker; the row of selectId is marked selected.
 */
class BookChoiceAdapter : BaseQuickAdapter<Book, BaseViewHolder>(R.layout.item_auto_bookkeeping_book_choice) {

    private var isDarkMode = false

    private var selectId = ""

    fun setDarkMode(isDarkMode: Boolean) {
        this.isDarkMode = isDarkMode
    }

    fun setSelectId(selectId: String) {
        this.selectId = selectId
    }

    override fun convert(holder: BaseViewHolder, item: Book) {
        holder.getView<android.view.View>(R.id.cl_item).apply {
            isSelected = selectId == item.id
            setBackgroundResource(
                if (isDarkMode) R.drawable.selector_capital_item_dark else R.drawable.selector_capital_item_light
            )
        }
        holder.setImageResource(
            R.id.iv_icon,
            if (isDarkMode) R.drawable.ic_outline_book_dark_24 else R.drawable.ic_outline_book_light_24
        )
        holder.getView<TextView>(R.id.tv_name).apply {
            text = item.name
            setTextColor(
                ContextCompat.getColor(context, if (isDarkMode) R.color.dark_primary_text else R.color.light_primary_text)
            )
        }
    }
}
