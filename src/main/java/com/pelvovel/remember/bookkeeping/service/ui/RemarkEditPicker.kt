/*
 * Builds and immediately shows a bottom-anchored overlay dialog for editing one remark string;
 * creating an instance is what displays it. Save hands the edited text to onSuccess and then
 * dismisses, while cancel only dismisses. Every way of closing, including outside touch and back,
 * reaches the onDismiss listener. After showing, the window's soft-input mode is set and the
 * dialog is lifted above the keyboard.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.helper.AutoBookkeepingOverlayWindowHelper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 自动记账流程-备注修改交互窗体
 */
class RemarkEditPicker(
    context: Context,
    isDarkMode: Boolean,
    remark: String,
    onDismiss: DialogInterface.OnDismissListener,
    private val onSuccess: ((String) -> Unit)? = null
){

    /**
     * Created in the property initializer, so it exists before init configures and shows it; it is
     * the only state isShowing reads.
     */
    private val dialog = AlertDialog.Builder(context).create()

    init {
        // Inflated with a null parent because the dialog, not this layout, decides the window's
        // size and position.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.window_remark_edit_input, null)
        // Runs on every dismissal path, whether save, cancel, outside touch or back.
        dialog.setOnDismissListener(onDismiss)
        dialog.setView(dialogView)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        // 确保 Dialog 已经创建
        dialog.window?.let { window ->
            AutoBookkeepingOverlayWindowHelper.applyBottomDialog(
                window,
                0.1f,
                com.bigkoo.pickerview.R.style.picker_view_slide_anim,
                WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG,
                softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
            )
        }

        // These ids must exist in the layout, or findViewById returns null and this typed
        // assignment throws.
        val contentContainer: LinearLayout = dialogView.findViewById(R.id.ll_content)
        val tv_remark_title: TextView = dialogView.findViewById(R.id.tv_remark_title)

        val tvCancel: TextView = dialogView.findViewById(R.id.tv_cancel)
        val tvSave: TextView = dialogView.findViewById(R.id.tv_save)
        val editContent: EditText = dialogView.findViewById(R.id.et_content)

        //基础信息设置
        editContent.setText(remark)

        //设置EditText交互
        editContent.postDelayed({
            // Runs 200 ms after posting, after show() below has already run, so the view is
            // attached when focus and the keyboard are requested.
            editContent.requestFocus()
            //将光标移动到文本末尾
            editContent.setSelection(editContent.text.length)
            //弹出键盘功能
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_IMPLICIT is only a hint; the window's SOFT_INPUT_STATE_ALWAYS_VISIBLE also asks
            // for the keyboard.
            inputMethodManager.showSoftInput(editContent, InputMethodManager.SHOW_IMPLICIT)
        }, 200)

        // Only backgrounds and text colours change between themes; the layout is the same.
        if (isDarkMode) {
            contentContainer.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_dark)
            editContent.setBackgroundResource(R.drawable.shape_edit_bill_remark_bg_dark)
            editContent.setTextColor(context.resources.getColor(R.color.dark_primary_text))
            tv_remark_title.setTextColor(context.resources.getColor(R.color.dark_primary_text))
        } else {
            contentContainer.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_light)
            editContent.setBackgroundResource(R.drawable.shape_edit_bill_remark_bg)
            editContent.setTextColor(context.resources.getColor(R.color.light_primary_text))
            tv_remark_title.setTextColor(context.resources.getColor(R.color.light_primary_text))
        }

        // 防止 600ms 内重复点击
        var isCancelClicked = false
        // Each tap starts a main-thread coroutine, so the flag is read and written on one thread.
        // A tap at 0 ms dismisses, a tap at 300 ms returns early, and one at 700 ms passes again.
        tvCancel.setOnClickListener {
            MainScope().launch {
                if (isCancelClicked) return@launch
                dialog.dismiss()
                isCancelClicked = true
                delay(600)
                isCancelClicked = false
            }
        }

        var isSaveClicked = false
        tvSave.setOnClickListener {
            MainScope().launch {
                if (isSaveClicked) return@launch
                // With a null onSuccess, save behaves like cancel; otherwise the text is delivered
                // before dismiss is requested.
                onSuccess?.invoke(editContent.text.toString())
                dialog.dismiss()
                isSaveClicked = true
                delay(600)
                isSaveClicked = false
            }
        }

        // 显示 Dialog
        dialog.show()

        // 确保 Window 已经加载
        dialog.window?.let { window ->
            // 设置布局
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

            // 处理键盘处理逻辑
            AutoBookkeepingOverlayWindowHelper.liftBottomDialogForKeyboard(window, dialogView)
        }
    }
    /**
     * Becomes false once the dialog is dismissed by any path.
     */
    val isShowing: Boolean get() {
        return dialog.isShowing
    }

}
