/*
 * Runs a fixed three-page RecyclerView for floating bookkeeping: positions 0 and 1 are category
 * pages, each with a nested list, and position 2 is a transfer card with "from" and "to" buttons.
 * setCategoryList stores the category pages and refreshes everything. Binding a category page
 * pushes its saved selection, dark mode, scroll position and click forwarding into that page's own
 * CategoryChoiceAdapter. The transfer page instead reads its state from transferStateProvider on
 * every bind, and notifyTransferChanged rebinds only that page. Category data for positions 0 and
 * 1 must be set before those pages bind, because the item count never changes.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvinor.ui.ktx.isDarkMode
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.adapter.CategoryChoiceAdapter
import com.pelvovel.remember.bookkeeping.bean.FloatCategoryListVO
import com.pelvovel.remember.bookkeeping.ktx.showCardNo
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import com.pelvovel.remember.bookkeeping.repository.model.Category

/**
 * 悬浮记账 3 页适配器。
 *
 * - pos 0、pos 1：分类页
 * - pos 2：转账卡片（两个按钮，点击时回调 [onTransferFromClick] / [onTransferToClick]）
 *
 * 转账卡片通过 [transferStateProvider] 获取当前两个资金账户的状态以完成渲染。
 */
class BookkeepingPagerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** 主题：1 浅色，2 深色，其他跟随系统 */
    var theme: Int = 0

    /** 分类子项点击回调 */
    var onChildClick: ((Category, Int, Int, Int) -> Unit)? = null

    /** 分类项点击回调 */
    var onItemWithViewClick: ((data: Category, parentPos: Int, childPos: Int) -> Unit)? = null

    /** 转账页"从"按钮点击回调 */
    var onTransferFromClick: (() -> Unit)? = null

    /** 转账页"到"按钮点击回调 */
    var onTransferToClick: (() -> Unit)? = null

    /** 转账页需要的状态供应器 */
    var transferStateProvider: (() -> TransferState?)? = null

    /** 分类页数据 */
    private val categoryItems: MutableList<FloatCategoryListVO> = mutableListOf()

    /**
     * Copies the entries into the adapter's own list and then does a full refresh, which rebinds
     * the transfer page as well as both category pages.
     */
    fun setCategoryList(list: List<FloatCategoryListVO>) {
        categoryItems.clear()
        categoryItems.addAll(list)
        notifyDataSetChanged()
    }

    /** 某个 index 对应的分类数据 */
    fun getCategoryItem(index: Int): FloatCategoryListVO = categoryItems[index]

    /** 通知转账页刷新 */
    fun notifyTransferChanged() {
        // Rebinding only position 2 makes the transfer card call transferStateProvider again while
        // the category pages stay untouched.
        notifyItemChanged(POS_TRANSFER)
    }

    /**
     * Only position 2 is the transfer page; every other position, including 0 and 1, binds as a
     * category page.
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        POS_TRANSFER -> TYPE_TRANSFER
        else -> TYPE_CATEGORY
    }

    /**
     * Fixed at 3 whatever categoryItems holds, so onBindViewHolder indexes categoryItems[0] and
     * [1] and needs at least two entries.
     */
    override fun getItemCount(): Int = 3

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_TRANSFER) {
            TransferViewHolder(inflater.inflate(R.layout.item_float_transfer_page, parent, false))
        } else {
            CategoryViewHolder(inflater.inflate(R.layout.item_float_category_choice_parent, parent, false))
        }
    }

    /**
     * Dispatches on the holder class rather than the position, so the view type chosen in
     * getItemViewType decides which branch runs.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CategoryViewHolder -> {
                val data = categoryItems[position]
                val adapter = holder.mAdapter
                // 还原选中状态
                data.selectCategoryItem?.let { selected ->
                    if (selected.parentId != "") {
                        // A selection whose parentId is not the empty string is restored as a
                        // child selection: child id, parent id, and a flag to open the children.
                        adapter.setSelectChildCategoryId(selected.id)
                        adapter.setSelectParentCategoryId(selected.parentId)
                        adapter.setNeedChildOpen(true)
                        // Looks for a child whose id equals selected.parentId across all parents
                        // and passes that child's index as the inner position. If several match,
                        // the last one wins; if none match, setSelectInnerPos is never called.
                        for (i in data.list.indices) {
                            val parent = data.list[i]
                            parent.itemList?.forEachIndexed { pos, child ->
                                if (selected.parentId == child.id) {
                                    adapter.setSelectInnerPos(pos)
                                }
                            }
                        }
                    } else {
                        // Otherwise only the parent id is applied.
                        adapter.setSelectParentCategoryId(selected.id)
                    }
                }
                adapter.setDarkMode(checkDarkMode(holder.itemView.context.isDarkMode()))
                // The same selectPos both marks the row and scrolls the nested list to it, so the
                // selection is in view after a rebind.
                adapter.setSelectPos(data.selectPos)
                holder.rvList.scrollToPosition(data.selectPos)
                adapter.setList(data.list)
                // The lambdas read the outer callback properties when a click happens, so
                // assigning new callbacks later takes effect without a rebind.
                adapter.setOnItemWithViewClick { d, parentPos, childPos ->
                    onItemWithViewClick?.invoke(d, parentPos, childPos)
                }
                adapter.setOnChildClick { d, parentPos, childPos, innerPos ->
                    onChildClick?.invoke(d, parentPos, childPos, innerPos)
                }
                // The empty-state text shows only when this page's list has no items.
                if (data.list.isEmpty()) {
                    holder.tvEmpty.visibility = View.VISIBLE
                } else {
                    holder.tvEmpty.visibility = View.GONE
                }
                // Uses the same theme-adjusted result as the setDarkMode call above, so the empty
                // text and the nested list agree on light or dark.
                val dark = checkDarkMode(holder.itemView.context.isDarkMode())
                if (dark) {
                    holder.tvEmpty.setTextColor(holder.itemView.context.resources.getColor(R.color.dark_primary_text))
                } else {
                    holder.tvEmpty.setTextColor(holder.itemView.context.resources.getColor(R.color.light_primary_text))
                }
            }
            is TransferViewHolder -> {
                // If there is no provider or it returns null, nothing below runs and the views
                // keep whatever an earlier bind set.
                val state = transferStateProvider?.invoke()
                if (state != null) {
                    holder.bindCapital(holder.tvFromValue, state.fromCapital, state.noAccountText)
                    holder.bindCapital(holder.tvToValue, state.toCapital, state.noAccountText)
                    // The labels and values share one color chosen by state.isDark, not by theme
                    // or checkDarkMode.
                    val color = if (state.isDark)
                        holder.itemView.context.resources.getColor(R.color.color_reimbursement_dark)
                    else
                        holder.itemView.context.resources.getColor(R.color.light_primary)
                    holder.tvFromLabel.setTextColor(color)
                    holder.tvToLabel.setTextColor(color)
                    holder.tvFromValue.setTextColor(color)
                    holder.tvToValue.setTextColor(color)
                    val bgRes = if (state.isDark)
                        R.drawable.selector_reimbursement_bg_dark
                    else
                        R.drawable.selector_reimbursement_bg
                    holder.llFrom.setBackgroundResource(bgRes)
                    holder.llTo.setBackgroundResource(bgRes)
                    // The listeners call the outer properties when clicked, so later changes to
                    // onTransferFromClick or onTransferToClick still apply.
                    holder.llFrom.setOnClickListener { onTransferFromClick?.invoke() }
                    holder.llTo.setOnClickListener { onTransferToClick?.invoke() }
                }
            }
        }
    }

    /**
     * Lets theme override the system setting: theme 2 gives dark, 1 gives light, and 0 or any
     * other value returns isDark unchanged.
     */
    private fun checkDarkMode(isDark: Boolean): Boolean = when (theme) {
        2 -> true
        1 -> false
        else -> isDark
    }

    /**
     * Each category holder creates its own CategoryChoiceAdapter and layout manager once, and
     * every bind reconfigures that same adapter.
     */
    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rvList = itemView.findViewById<RecyclerView>(R.id.rv_list)
        val tvEmpty = itemView.findViewById<TextView>(R.id.tv_category_empty)
        val mAdapter = CategoryChoiceAdapter()

        init {
            rvList.adapter = mAdapter
            rvList.layoutManager = LinearLayoutManager(itemView.context)
        }
    }

    inner class TransferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val llFrom: LinearLayout = itemView.findViewById(R.id.ll_transfer_from)
        val llTo: LinearLayout = itemView.findViewById(R.id.ll_transfer_to)
        val tvFromLabel: TextView = itemView.findViewById(R.id.tv_transfer_from_label)
        val tvToLabel: TextView = itemView.findViewById(R.id.tv_transfer_to_label)
        val tvFromValue: TextView = itemView.findViewById(R.id.tv_transfer_from_value)
        val tvToValue: TextView = itemView.findViewById(R.id.tv_transfer_to_value)

        /**
         * Shows noAccountText when the capital is null, equals COMPAT_EMPTY, or has an empty id.
         */
        fun bindCapital(tv: TextView, capital: Capital?, noAccountText: String) {
            tv.text = if (capital == null || capital == Capital.COMPAT_EMPTY || capital.id.isEmpty()) {
                noAccountText
            } else {
                // With a card number the text is the name followed by showCardNo in
                // parentheses; without one it is just the name.
                val cardNoPart = if (capital.cardNo.isNotEmpty()) "(${capital.cardNo.showCardNo})" else ""
                "${capital.name}$cardNoPart"
            }
        }
    }

    /**
     * 转账页所需的当前状态
     */
    data class TransferState(
        val fromCapital: Capital?,
        val toCapital: Capital?,
        val isDark: Boolean,
        val noAccountText: String
    )

    companion object {
        /** 分类页类型 */
        const val TYPE_CATEGORY = 0

        /** 转账页类型 */
        const val TYPE_TRANSFER = 1

        /**
         * Used by getItemViewType and notifyTransferChanged to find the transfer page.
         */
        const val POS_TRANSFER = 2
    }
}
