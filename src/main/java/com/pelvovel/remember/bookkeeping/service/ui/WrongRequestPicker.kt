/*
 * Builds a bottom dialog where the user marks why an automatic bookkeeping prompt was wrong, and
 * shows it at once. The constructor inflates the layout, colours it for dark or light mode and
 * fills the adapter with six fixed reasons. It also wires cancel and confirm to listeners that
 * receive this instance, so they can read mAdapter and dismiss dialog. Every way of closing,
 * including a touch outside, ends in the caller's onDismiss listener.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.R.style
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.adapter.WrongRequestAdapter
import com.pelvovel.remember.bookkeeping.bean.WrongRequestBean
import com.pelvovel.remember.bookkeeping.helper.AutoBookkeepingOverlayWindowHelper

class WrongRequestPicker(context: Context,
                         isDarkMode: Boolean,
                         onDismiss: DialogInterface.OnDismissListener,
                         onSuccess: (() -> Unit)? = null,
) {

    internal val mAdapter = WrongRequestAdapter()
    /**
     * The dialog is created here but configured in init, and the click listeners reach it directly
     * to dismiss it.
     */
    internal val dialog: AlertDialog = AlertDialog.Builder(context).create()
    internal val TAG = "WrongRequestPicker"


    val isShowing
        get() = dialog.isShowing


    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_wrong_request, null)
        dialog.setOnDismissListener(onDismiss)
        dialog.setView(view)
        dialog.setCanceledOnTouchOutside(true) // 外部点击消失
        dialog.setCancelable(true)
        // When window is null, the bottom placement, dim and slide animation are all skipped.
        dialog.window?.let {
            AutoBookkeepingOverlayWindowHelper.applyBottomDialog(
                it,
                dimAmount = 0.1f,
                animationStyle = style.picker_view_slide_anim,
                legacyType = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG
            )
        }

        mAdapter.setDarkMode(isDarkMode)
        mAdapter.setOnItemClickListener { _, _, _ ->
        }

        val llItem = view.findViewById<LinearLayout>(R.id.ll_item)
        val rvList = view.findViewById<RecyclerView>(R.id.rv_list)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = view.findViewById<TextView>(R.id.tv_confirm)


        if (isDarkMode) {
            llItem.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_dark)
            tvTitle.setTextColor(context.resources.getColor(R.color.dark_primary_text))
        } else {
            llItem.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_light)
            tvTitle.setTextColor(context.resources.getColor(R.color.light_primary_text))
        }

        rvList.adapter = mAdapter
        rvList.layoutManager = LinearLayoutManager(context)


        // Both buttons use a 600 ms repeat-click lock, but each listener holds its own flag, so
        // cancel and confirm do not block each other.
        tvCancel.setOnClickListener(SingleClickListener(tvCancel, delayMillis = 600L, picker = this))
        tvConfirm.setOnClickListener(SubmitClickListener(tvConfirm, delayMillis = 600L, picker = this, onSuccess = onSuccess))

        // All reasons start unselected, and ids do not follow list order: the first row has id 5
        // and the rest have 0 to 4.
        val data = mutableListOf<WrongRequestBean>()
        data.add(WrongRequestBean(5, "识别错误，乱弹弹窗", false))
        data.add(WrongRequestBean(0, "重复弹窗", false))
        data.add(WrongRequestBean(1, "金额不对", false))
        data.add(WrongRequestBean(2, "分类不准确", false))
        data.add(WrongRequestBean(3, "账户不准确", false))
        data.add(WrongRequestBean(4, "备注不准确", false))

        mAdapter.setList(data)

        // Because show() is called at the end of init, constructing a picker opens it immediately;
        // isShowing reports on this same dialog.
        dialog.show()
    }


}
