/*
 * Shows a bottom-anchored overlay dialog with six fixed feedback reasons that the user can tick,
 * then confirm or cancel. The constructor styles the window, applies dark or light colours from
 * the flag, wires both buttons, fills the adapter and shows the dialog immediately. Confirm
 * collects the names of the selected entries, writes them only to the log, invokes the optional
 * onSuccess and dismisses. Cancel only dismisses. Both paths end in the supplied onDismiss
 * listener.
 */
package com.pelvovel.remember.bookkeeping.service

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.adapter.WrongRequestAdapter
import com.pelvovel.remember.bookkeeping.bean.WrongRequestBean
import com.pelvovel.remember.bookkeeping.utils.infoLog
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WrongRequestPicker(
    context: Context,
    isDarkMode: Boolean,
    onDismiss: DialogInterface.OnDismissListener,
    onSuccess: (() -> Unit)? = null
) {
    private val dialog: AlertDialog
    private val mAdapter = WrongRequestAdapter()
    private val TAG = "WrongRequestPicker"

    init {
        dialog = AlertDialog.Builder(context).create()
        val view =
            LayoutInflater.from(context).inflate(R.layout.dialog_wrong_request, null)
        dialog.setOnDismissListener(onDismiss)
        dialog.setView(view)
        // Tapping outside the dialog or pressing back also dismisses it, which reaches onDismiss
        // without calling onSuccess.
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)

        //全局参数设置
        dialog.window?.let { dialogWindow ->
            dialogWindow.decorView.setPadding(0, 0, 0, 0)
            dialogWindow.setGravity(Gravity.BOTTOM)
            dialogWindow.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim)
            dialogWindow.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // Window.insetsController exists only from API 30, so the bars are shown explicitly
            // there.
            when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                true -> {
                    dialogWindow.insetsController?.show(WindowInsetsCompat.Type.statusBars())
                    dialogWindow.insetsController?.show(WindowInsetsCompat.Type.navigationBars())
                }

                else -> Unit
            }

            //窗口层级处理
            dialogWindow.setDimAmount(0.1f)
            dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val lp = dialogWindow.attributes
            lp.gravity = Gravity.BOTTOM
            // Overlay types let the dialog appear without an activity window, and they need the
            // app to hold the overlay permission.
            lp?.run {
                when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    true -> type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY

                    else -> type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                }
            }
            lp.windowAnimations = com.bigkoo.pickerview.R.style.picker_view_slide_anim
            dialogWindow.attributes = lp
        }

        mAdapter.run {
            setDarkMode(isDarkMode)
            setOnItemClickListener { _, _, _ ->

            }
        }

        val llItem = view.findViewById<LinearLayout>(R.id.ll_item)
        val rvList = view.findViewById<RecyclerView>(R.id.rv_list)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = view.findViewById<TextView>(R.id.tv_confirm)
        // Colours are chosen once here from the constructor flag, and no method changes them
        // afterwards.
        if (isDarkMode) {
            llItem.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_dark)
            tvTitle.setTextColor(context.resources.getColor(R.color.dark_primary_text))
        } else {
            llItem.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_light)
            tvTitle.setTextColor(context.resources.getColor(R.color.light_primary_text))
        }
        rvList.apply {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(context)
        }
        // Each button keeps its own flag, captured by its listener. After a handled click the flag
        // stays true for 600 ms, so repeated taps in that window return early. Each click launches
        // on a fresh MainScope, so the check and the set both run on the main thread.
        var isCancelClicking = false
        tvCancel.setOnClickListener { MainScope().launch {
            if (isCancelClicking) return@launch
            dialog.dismiss()
            isCancelClicking = true
            delay(600L)
            isCancelClicking = false
        } }
        var isConfirmClicking = false
        tvConfirm.setOnClickListener {  MainScope().launch {
            if (isConfirmClicking) return@launch

            // Each selected name gets a trailing comma, so picking entries named A and B logs as
            // [A,, B,].
            val selectedList = arrayListOf<String>()
            mAdapter.data.forEach {
                if (it.selected) {
                    selectedList.add("${it.name},")
                }
            }
            infoLog(TAG, selectedList.toString())
            // onSuccess takes no arguments, so the caller learns only that confirm was pressed,
            // not which entries were chosen.
            onSuccess?.invoke()
            dialog.dismiss()

            isConfirmClicking = true
            delay(600L)
            isConfirmClicking = false
        } }

        // Every entry starts unselected. The display order is fixed here and differs from the
        // numeric first field, with the entry carrying 5 placed first.
        val dataList = arrayListOf<WrongRequestBean>()
        dataList.add(WrongRequestBean(5, "识别错误，乱弹弹窗", false))
        dataList.add(WrongRequestBean(0, "重复弹窗", false))
        dataList.add(WrongRequestBean(1, "金额不对", false))
        dataList.add(WrongRequestBean(2, "分类不准确", false))
        dataList.add(WrongRequestBean(3, "账户不准确", false))
        dataList.add(WrongRequestBean(4, "备注不准确", false))
        mAdapter.setList(dataList)

        dialog.show()
    }

    /**
     * Reflects the underlying dialog, so it becomes false after confirm, cancel or an outside tap.
     */
    fun isShowing() = dialog.isShowing
}
