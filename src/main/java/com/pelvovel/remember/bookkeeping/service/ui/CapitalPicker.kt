/*
 * Builds a bottom dialog that lists capital accounts below a leading "no account" row, highlights
 * the current selection and reports a tapped row through the callback. Creating an instance shows
 * the dialog at once: init inflates the layout, styles the window for the theme, wires the
 * adapter, loads the list through updateCapitalList and then calls show. updateCapitalList can be
 * called again to replace the rows, and it clears the highlighted id when that id no longer
 * appears in the new list. The adapter draws each row with either a debit layout or a credit
 * layout, chosen by whether creditLimit is null.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvinor.ui.ktx.load
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.helper.AutoBookkeepingOverlayWindowHelper
import com.pelvovel.remember.bookkeeping.ktx.showCardNo
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import com.pelvovel.remember.bookkeeping.utils.MoneyUtils
import kotlin.math.abs

/**
 * 资金账户选择弹出窗口
 */
class CapitalPicker(
    context: Context,
    isDarkMode: Boolean,
    capitalList: List<Capital>,
    currentSelectId: String?,
    onDismiss: DialogInterface.OnDismissListener,
    onSelectCallback: (Capital) -> Unit
) {

    /**
     * Shared by init and updateCapitalList; it holds the highlighted id and the dark mode flag
     * that convert reads for every row.
     */
    private val mAdapter = Adapter()

    /**
     * Created with no content; init sets the inflated view and the listeners before the dialog is
     * shown.
     */
    private val dialog: AlertDialog = AlertDialog.Builder(context).create()

    init {
        // Inflated with a null parent, so the dialog's window decides the root view's size.
        val main = LayoutInflater.from(context).inflate(R.layout.dialog_account_choice, null)
        // Runs whether the dialog closes after a row tap, an outside touch or the back key.
        dialog.setOnDismissListener(onDismiss)
        dialog.setView(main)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        // The bottom placement, dim and slide animation are applied only when the dialog has a
        // window.
        dialog.window?.let {
            AutoBookkeepingOverlayWindowHelper.applyBottomDialog(
                window = it,
                dimAmount = 0.1f,
                animationStyle = com.bigkoo.pickerview.R.style.picker_view_slide_anim
            )
        }
        // Null becomes the empty string, which updateCapitalList treats as no selection and keeps
        // empty.
        mAdapter.selectId = currentSelectId ?: ""
        mAdapter.isDarkMode = isDarkMode
        // Positions count the prepended COMPAT_EMPTY row, so tapping position 0 passes
        // COMPAT_EMPTY to the callback. The callback runs before dismiss is requested.
        mAdapter.setOnItemClickListener { _, _, position ->
            onSelectCallback(mAdapter.getItem(position))
            dialog.dismiss()
        }
        val llItem = main.findViewById<LinearLayout>(R.id.ll_item)
        val rvList = main.findViewById<RecyclerView>(R.id.rv_list)
        val tvTitle = main.findViewById<TextView>(R.id.tv_title)
        if (isDarkMode) {
            llItem.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_dark)
            tvTitle.setTextColor(context.resources.getColor(R.color.dark_primary_text))
        } else {
            llItem.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_light)
            tvTitle.setTextColor(context.resources.getColor(R.color.light_primary_text))
        }
        // selectId and isDarkMode are set before the first load, so updateCapitalList checks the
        // caller's id and the first rows are drawn with the right theme.
        rvList.adapter = mAdapter
        rvList.layoutManager = LinearLayoutManager(context)
        updateCapitalList(capitalList)
        dialog.show()
    }

    /**
     * Becomes false once the dialog has been dismissed or cancelled.
     */
    val isShowing: Boolean get() {
        return dialog.isShowing
    }

    /**
     * Example: with selectId "a" and new ids [b, c], selectId becomes "" and no row is
     * highlighted. With ids [a, b] it stays "a".
     */
    fun updateCapitalList(capitalList: List<Capital>) {
        val selectId = mAdapter.selectId
        val currentSelectedExist = selectId.isNotEmpty() && capitalList.any { it.id == selectId }
        mAdapter.selectId = if (currentSelectedExist) {
            selectId
        } else {
            ""
        }
        // COMPAT_EMPTY always sits at index 0, so each real capital's adapter position is its
        // index in capitalList plus one.
        val capitalsWithEmpty = ArrayList<Capital>()
        capitalsWithEmpty.add(Capital.COMPAT_EMPTY)
        capitalsWithEmpty.addAll(capitalList)
        mAdapter.setList(capitalsWithEmpty)
    }

    inner class Adapter :
        BaseQuickAdapter<Capital, ViewHolder>(R.layout.item_auto_bookkeeping_account_choice) {

        var selectId = ""

        var isDarkMode = false

        /**
         * Each branch sets the visibility of both containers, so a recycled holder never keeps the
         * layout of the row it showed before.
         */
        override fun convert(holder: ViewHolder, item: Capital) {
            if (item.creditLimit == null) {
                holder.clDebit.visibility = View.VISIBLE
                holder.clCredit.visibility = View.GONE
                holder.clDebit.isSelected = selectId == item.id
                // For the placeholder row, the balance is hidden and fixed text replaces the name.
                // The balance color below is still set but cannot be seen.
                if (item == Capital.COMPAT_EMPTY) {
                    holder.tvDebitBalance.visibility = View.GONE
                    holder.tvDebitName.setText(R.string.auto_bookkeeping_no_account)
                } else {
                    // The card number is appended in parentheses only when cardNo is not empty;
                    // otherwise the plain name is shown.
                    val name = if (item.cardNo.isNotEmpty()) {
                        item.name + "(" + item.cardNo.showCardNo + ")"
                    } else {
                        item.name
                    }
                    holder.tvDebitName.text = name
                    holder.tvDebitBalance.visibility = View.VISIBLE
                    holder.tvDebitBalance.text = MoneyUtils.cent2Yuan(item.balance)
                }
                // A zero or positive balance is drawn in red and a negative balance in green.
                if (item.balance >= 0) {
                    holder.tvDebitBalance.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.red_light
                        )
                    )
                } else {
                    holder.tvDebitBalance.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.green_light
                        )
                    )
                }
                // When icon is an empty string, a bundled wallet drawable for the theme is used
                // instead of loading a URL.
                if (isDarkMode) {
                    holder.clDebit.setBackgroundResource(R.drawable.selector_capital_item_dark)
                    if (item.icon.isEmpty()) {
                        holder.ivDebitIcon.setImageResource(R.drawable.ic_outline_account_balance_wallet_dark_24)
                    } else {
                        holder.ivDebitIcon.load(item.icon)
                    }
                    holder.tvDebitName.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.dark_primary_text
                        )
                    )
                } else {
                    if (item.icon.isEmpty()) {
                        holder.ivDebitIcon.setImageResource(R.drawable.ic_outline_account_balance_wallet_light_24)
                    } else {
                        holder.ivDebitIcon.load(item.icon)
                    }
                    holder.clDebit.setBackgroundResource(R.drawable.selector_capital_item_light)
                    holder.tvDebitName.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.light_primary_text
                        )
                    )
                }
            } else {
                holder.clDebit.visibility = View.GONE
                holder.clCredit.visibility = View.VISIBLE
                holder.clCredit.isSelected = selectId == item.id
                // The name is built the same way as for a debit row.
                val name = if (item.cardNo.isNotEmpty()) {
                    item.name + "(" + item.cardNo.showCardNo + ")"
                } else {
                    item.name
                }
                holder.tvCreditName.text = name
                holder.tvCreditBalance.text = MoneyUtils.cent2Yuan(item.balance)
                // Remaining credit: a positive balance shows the whole creditLimit. Otherwise,
                // when the debt is smaller than the limit, creditLimit plus balance is shown. For
                // example, limit 500000 and balance -120000 pass 380000 to cent2Yuan. A balance of
                // 0 also reaches the sum and shows the full limit.
                if (item.balance > 0) {
                    holder.tvCreditLimit.text =
                        context.getString(
                            R.string.auto_bookkeeping_account_limit,
                            MoneyUtils.cent2Yuan(item.creditLimit)
                        )
                } else {
                    if (abs(item.balance) < item.creditLimit) {
                        holder.tvCreditLimit.text =
                            context.getString(
                                R.string.auto_bookkeeping_account_limit,
                                MoneyUtils.cent2Yuan(item.creditLimit + item.balance)
                            )
                    } else {
                        // Once the debt equals or exceeds the limit, the literal "0.00" is shown
                        // without going through cent2Yuan.
                        holder.tvCreditLimit.text = context.getString(
                            R.string.auto_bookkeeping_account_limit,
                            "0.00"
                        )
                    }
                }
                // Uses the same color rule as debit rows: zero or positive is red, negative is
                // green.
                if (item.balance >= 0) {
                    holder.tvCreditBalance.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.red_light
                        )
                    )
                } else {
                    holder.tvCreditBalance.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.green_light
                        )
                    )
                }
                // Unlike the debit branch, this branch also colors the limit text, and it reads
                // colors through context.resources.getColor instead of ContextCompat.
                if (isDarkMode) {
                    holder.clCredit.setBackgroundResource(R.drawable.selector_capital_item_dark)
                    if (item.icon.isEmpty()) {
                        holder.ivCreditIcon.setImageResource(R.drawable.ic_outline_account_balance_wallet_dark_24)
                    } else {
                        holder.ivCreditIcon.load(item.icon)
                    }
                    holder.tvCreditName.setTextColor(
                        context.resources.getColor(
                            R.color.dark_primary_text
                        )
                    )
                    holder.tvCreditLimit.setTextColor(
                        context.resources.getColor(
                            R.color.dark_primary_text
                        )
                    )
                } else {
                    if (item.icon.isEmpty()) {
                        holder.ivCreditIcon.setImageResource(R.drawable.ic_outline_account_balance_wallet_light_24)
                    } else {
                        holder.ivCreditIcon.load(item.icon)
                    }
                    holder.clCredit.setBackgroundResource(R.drawable.selector_capital_item_light)
                    holder.tvCreditName.setTextColor(
                        context.resources.getColor(
                            R.color.light_primary_text
                        )
                    )
                    holder.tvCreditLimit.setTextColor(
                        context.resources.getColor(
                            R.color.light_primary_text
                        )
                    )
                }
            }

        }
    }

    /**
     * Looks up every child view once per inflated row, so convert can reuse the references when
     * rows are recycled.
     */
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {

        /**
         * Container for rows with a null creditLimit, including the placeholder row.
         */
        var clDebit: ConstraintLayout = itemView.findViewById(R.id.cl_debit_capital)

        var tvDebitName: TextView = itemView.findViewById(R.id.tv_debit_account_name)

        var ivDebitIcon: ImageView = itemView.findViewById(R.id.iv_debit_icon)

        var tvDebitBalance: TextView = itemView.findViewById(R.id.tv_debit_balance)

        /**
         * Container for rows that have a creditLimit. It shows the name, balance and remaining
         * limit.
         */
        var clCredit: ConstraintLayout = itemView.findViewById(R.id.cl_credit_capital)

        var tvCreditName: TextView = itemView.findViewById(R.id.tv_credit_account_name)

        var ivCreditIcon: ImageView = itemView.findViewById(R.id.iv_credit_icon)

        var tvCreditLimit: TextView = itemView.findViewById(R.id.tv_credit_limit)

        var tvCreditBalance: TextView = itemView.findViewById(R.id.tv_credit_balance)

    }

}
