/*
 * Shows a bottom dialog with a text field prefilled with the given discount, where the user edits
 * the value and then saves or cancels. Everything is set up in init, which ends by showing the
 * dialog; focus and the soft keyboard are requested 200 ms later. Save passes the trimmed text to
 * onSuccess and dismisses, while cancel only dismisses. Every dismissal, including a tap outside,
 * reaches onDismiss. Colors follow the isDarkMode flag given by the caller.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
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
 * 用于编辑折扣
 */
class DiscountEditPicker(
    context: Context,
    isDarkMode: Boolean,
    discount: String,
    onDismiss: DialogInterface.OnDismissListener,
    onSuccess: ((content: String) -> Unit)? = null
) {
    /**
     * Internal so code in the same module can reach the dialog directly.
     */
    internal val dialog: AlertDialog = AlertDialog.Builder(context).create()
    private val TAG = "DiscountEditPicker"

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.window_discount_input, null)
        // Set before show() so one listener covers cancel, save and outside-tap dismissals alike.
        dialog.setOnDismissListener(onDismiss)

        dialog.setView(view)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.window?.let {
            AutoBookkeepingOverlayWindowHelper.applyBottomDialog(
                window = it,
                dimAmount = 0.1f,
                animationStyle = com.bigkoo.pickerview.R.style.picker_view_slide_anim,
                legacyType = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG
            )
        }

        val mLinearLayout = view.findViewById<LinearLayout>(R.id.ll_content)
        val mTvRemarkTitle = view.findViewById<TextView>(R.id.tv_remark_title)
        val mTvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val mTvSave = view.findViewById<TextView>(R.id.tv_save)
        val mEditText = view.findViewById<EditText>(R.id.et_content)
        mEditText.setText(discount)
        // Deferred so it runs after show() at the end of init. The cursor is placed after the last
        // character of the prefilled discount before the keyboard is requested.
        mEditText.postDelayed({
            mEditText.requestFocus()
            mEditText.setSelection(mEditText.text.length)
            // 弹出键盘逻辑
            val inputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT)
        }, 200)

        // Both branches style the same views; only the drawables and text colors differ.
        if (isDarkMode) {
            mLinearLayout.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_dark)
            mEditText.setBackgroundResource(R.drawable.shape_edit_bill_remark_bg_dark)
            mEditText.setTextColor(context.resources.getColor(R.color.dark_primary_text))
            mTvRemarkTitle.setTextColor(context.resources.getColor(R.color.dark_primary_text))
        } else {
            mLinearLayout.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_light)
            mTvRemarkTitle.setTextColor(context.resources.getColor(R.color.light_primary_text))
            mEditText.setBackgroundResource(R.drawable.shape_edit_bill_remark_bg)
            mEditText.setTextColor(context.resources.getColor(R.color.light_primary_text))
        }
        // A local flag shared with the listener below. After a handled click it stays true for 600
        // ms, so repeated taps in that window are dropped.
        var cancelSingleClick = false
        mTvCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The body runs in a coroutine on the main thread, which lets the 600 ms delay
                // wait without blocking the UI.
                MainScope().launch {
                    if (cancelSingleClick) {
                        return@launch
                    } else {
                        dialog.dismiss()
                        cancelSingleClick = true
                        delay(600)
                        cancelSingleClick = false
                    }
                }
            }
        })
        var saveSingleClick = false
        mTvSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                MainScope().launch {
                    if (saveSingleClick) {
                        return@launch
                    } else {
                        // Trimmed before handing over, so " 8.5 " arrives as "8.5". An empty field
                        // is passed on as an empty string, and nothing is called when onSuccess is
                        // null.
                        val content = mEditText.text.toString().trim()
                        onSuccess?.invoke(content)
                        dialog.dismiss()
                        saveSingleClick = true
                        delay(600)
                        saveSingleClick = false
                    }
                }
            }
        })
        dialog.show()
    }


    /**
     * Reads the dialog's live state on each access rather than a stored value.
     */
    val isShowing: Boolean get() {
        return dialog.isShowing
    }


}
