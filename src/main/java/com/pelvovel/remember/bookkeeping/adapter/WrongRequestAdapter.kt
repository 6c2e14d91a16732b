package com.pelvovel.remember.bookkeeping.adapter

import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.bean.WrongRequestBean

/**
 * The reasons of a wrong-recognition report, each with a switch that sets its bean's selected.
 */
class WrongRequestAdapter : BaseQuickAdapter<WrongRequestBean, BaseViewHolder>(R.layout.item_wrong_request) {

    private var isDarkMode = false

    fun setDarkMode(isDarkMode: Boolean) {
        this.isDarkMode = isDarkMode
    }

    override fun convert(holder: BaseViewHolder, item: WrongRequestBean) {
        holder.getView<TextView>(R.id.tv_name).apply {
            text = item.name
            setTextColor(
                ContextCompat.getColor(context, if (isDarkMode) R.color.dark_primary_text else R.color.light_primary_text)
            )
        }
        holder.getView<Switch>(R.id.sm_switch).apply {
            // The listener is cleared first so that binding a recycled row does not report a change.
            setOnCheckedChangeListener(null)
            isChecked = item.selected
            setOnCheckedChangeListener { _, isChecked -> item.selected = isChecked }
        }
    }
}
