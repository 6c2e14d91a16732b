/*
 * Shows a bottom dialog with cancel and save buttons and hands each choice to the caller's
 * callbacks. Theme colours come from the dark-mode check for the given theme. Window layout is
 * delegated to the overlay window helper with a light dim and a slow bottom animation. Each button
 * has its own flag that ignores repeat taps for 600 ms. Each button dismisses the dialog before
 * calling back, so onDismiss also fires for these taps.
 */
package com.pelvovel.remember.bookkeeping.helper

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.ktx.checkIsDarkMode
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object SaveSameBillDialogHelper {

    /**
     * 弹窗提示保存相同账单
     */
    fun showSameBillDialog(
        context: Context,
        theme: Int,
        onCancelClick: () -> Unit,
        onSaveClick: () -> Unit,
        onDismiss: () -> Unit
    ) {
        var view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_save_same_transaction_notify, null)

        val dialog = AlertDialog.Builder(context).create()
        dialog.setView(view)
        val tvCancel: TextView = view.findViewById(R.id.tv_cancel)
        val tvSave: TextView = view.findViewById(R.id.tv_save)
        val tvSameContent: TextView = view.findViewById(R.id.tv_same_content)
        val llItem: LinearLayout = view.findViewById(R.id.ll_item)

        // The cancel text is themed along with the body; keep both branches in step when adding
        // themed views.
        if (context.checkIsDarkMode(theme)) {
            llItem.setBackgroundResource(R.drawable.shape_save_same_transaction_notify_bg_dark)
            tvSameContent.setTextColor(context.resources.getColor(R.color.dark_primary_text))
            tvCancel.setTextColor(context.resources.getColor(R.color.dark_primary))
        } else {
            llItem.setBackgroundResource(R.drawable.shape_save_same_transaction_notify_bg_light)
            tvSameContent.setTextColor(context.resources.getColor(R.color.light_primary_text))
            tvCancel.setTextColor(context.resources.getColor(R.color.light_primary))
        }

        // Window layout is left to the shared helper, and only the dim and the animation are
        // chosen here.
        dialog.window?.let { window ->
            AutoBookkeepingOverlayWindowHelper.applyBottomDialog(
                window = window,
                dimAmount = 0.1f,
                animationStyle = R.style.DialogBottomAnimSlow
            )
        }
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()
        // This is set in the same main-thread call as show(), before any tap can arrive, so every
        // dismissal path reaches onDismiss, including back press and an outside touch.
        dialog.setOnDismissListener {
            onDismiss()
        }

        // 600ms 内防重复点击
        var isCancelSingleClick = false
        tvCancel.setOnClickListener {
            MainScope().launch {
                if (isCancelSingleClick) return@launch
                // Dismissing first means this tap triggers onDismiss as well as onCancelClick.
                dialog.dismiss()
                onCancelClick()
                // Example: after a tap at 0 ms, a repeat at 400 ms is ignored and one at 650 ms is
                // accepted.
                isCancelSingleClick = true
                delay(600L)
                isCancelSingleClick = false
            }
        }
        var isSaveSingleClick = false
        tvSave.setOnClickListener {
            MainScope().launch {
                if (isSaveSingleClick) return@launch
                // As with cancel, dismissing here leads to onDismiss in addition to onSaveClick.
                dialog.dismiss()
                onSaveClick()
                isSaveSingleClick = true
                delay(600L)
                isSaveSingleClick = false
            }
        }
    }


}
