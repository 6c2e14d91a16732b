/*
 * Binds each page of the floating category picker, where every item holds its own nested
 * RecyclerView driven by a CategoryChoiceAdapter. convert copies the item's selected category,
 * theme, selected row and category list into that inner adapter, scrolls to the selected row and
 * shows an empty label when the list has no rows. Clicks from the inner adapter are passed on
 * through this adapter's onChildClick and onItemWithViewClick, so callers attach listeners here
 * only.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvinor.ui.ktx.isDarkMode
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.adapter.CategoryChoiceAdapter
import com.pelvovel.remember.bookkeeping.bean.FloatCategoryListVO
import com.pelvovel.remember.bookkeeping.repository.model.Category

class FloatCategoryAdapter : BaseQuickAdapter<FloatCategoryListVO, FloatCategoryAdapter.ViewHolder>(
    R.layout.item_float_category_choice_parent,
    null
) {

    /**
     * Set by the caller; convert wraps these in lambdas that read them when a click happens, so
     * they can be assigned before or after data is bound.
     */
    var onChildClick: ((Category, Int, Int, Int) -> Unit)? = null
    var onItemWithViewClick: ((Category, Int, Int) -> Unit)? = null

    override fun convert(holder: ViewHolder, item: FloatCategoryListVO) {
        // A recycled holder opens no child left from the item it showed before.
        holder.mAdapter?.needChildOpen = false
        holder.mAdapter?.selectChildCategoryId = ""
        // A selected item with a non-empty parentId is a child category, so the inner adapter
        // marks the child and its parent and opens the child list; otherwise the selected item is
        // itself a parent.
        if (item.selectCategoryItem != null) {
            val selectCategoryItem = item.selectCategoryItem!!
            if (selectCategoryItem.parentId != "") {
                holder.mAdapter!!.selectChildCategoryId = selectCategoryItem.id
                holder.mAdapter!!.selectParentCategoryId = selectCategoryItem.parentId
                holder.mAdapter?.needChildOpen = true

                // Scans every row's itemList for the parent's id and stores its index within that
                // row; if the id appears more than once, the last match wins (matches at j = 1 and
                // then j = 4 leave selectInnerPos at 4).
                for (i in item.list.indices) {
                    val categoryVO = item.list[i]
                    val itemList = categoryVO.itemList
                    if (itemList != null) {
                        for (j in itemList.indices) {
                            val category = itemList[j]
                            if (selectCategoryItem.parentId == category.id) {
                                holder.mAdapter?.selectInnerPos = j
                            }
                        }
                    }
                }
            } else {
                holder.mAdapter!!.selectParentCategoryId = selectCategoryItem.id
            }
        }
        // Theme and selection are set before setList, so the refresh that setList triggers draws
        // with them.
        holder.mAdapter?.darkMode = checkDarkMode(item.theme)
        holder.mAdapter?.selectPos = item.selectPos
        holder.rvList.scrollToPosition(item.selectPos)

        holder.mAdapter?.setList(item.list)
        // Re-assigned on every bind so that every recycled inner adapter forwards to the current
        // outer callbacks.
        holder.mAdapter?.onItemWithViewClick = { category, row, slot -> onItemWithViewClick?.invoke(category, row, slot) }
        holder.mAdapter?.onChildClick = { category, row, innerPos, index -> onChildClick?.invoke(category, row, innerPos, index) }
        if (item.list.isEmpty()) {
            holder.tvEmpty.visibility = View.VISIBLE
        } else {
            holder.tvEmpty.visibility = View.GONE
        }
        if (checkDarkMode(item.theme)) {
            holder.tvEmpty.setTextColor(context.resources.getColor(R.color.dark_primary_text))
        } else {
            holder.tvEmpty.setTextColor(context.resources.getColor(R.color.light_primary_text))
        }
    }

    // Theme 0 follows the system setting, 2 is dark, anything else is light
    private fun checkDarkMode(theme: Int): Boolean {
        return when (theme) {
            0 -> {
                context.isDarkMode()
            }
            else -> theme == 2
        }
    }

    inner class ViewHolder(itemView: View): BaseViewHolder(itemView) {
        var rvList: RecyclerView = getView(R.id.rv_list)
        var tvEmpty: TextView = getView(R.id.tv_category_empty)
        var mAdapter: CategoryChoiceAdapter? = null

        /**
         * Each holder builds its inner adapter and layout manager once; convert only refreshes
         * that adapter's state as the holder is recycled.
         */
        init {
            mAdapter = CategoryChoiceAdapter().also {
                rvList.adapter = it
                rvList.layoutManager = LinearLayoutManager(rvList.context)
            }
        }
    }
}
