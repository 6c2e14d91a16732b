/*
 * Shows a brief toast-like dialog with a message on a card coloured for dark or light mode, placed
 * through AutoBookkeepingOverlayWindowHelper.applyBottomDialog, and closes it on its own after a
 * delay. The success and error paths inflate the same layout and differ only in where the message
 * comes from and how long it stays. Success uses a caller-set delay (600 ms by default), while
 * error uses a fixed 800 ms. Each call builds its own dialog and its own coroutine, so calls share
 * no state.
 */
package com.pelvovel.remember.bookkeeping.helper

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.pelvovel.remember.bookkeeping.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object SaveSuccessToastHelper {

    fun showSuccessToast(context: Context, isDarkMode: Boolean, successMsg: String = "保存成功", delayTime: Long = 600) {
        val view: View = LayoutInflater.from(context).inflate(R.layout.toast_save_success, null)
        val alertDialog: AlertDialog = AlertDialog.Builder(context).create()
        alertDialog.setView(view)
        val tvSuccess: TextView = view.findViewById(R.id.tv_success)
        val cardItem: CardView = view.findViewById(R.id.card_item)
        if (isDarkMode) {
            cardItem.setCardBackgroundColor(context.resources.getColor(R.color.dark_bg2))
            tvSuccess.setTextColor(context.resources.getColor(R.color.dark_primary_text))
        } else {
            cardItem.setCardBackgroundColor(context.resources.getColor(R.color.white))
            tvSuccess.setTextColor(context.resources.getColor(R.color.light_primary_text))
        }
        tvSuccess.text = successMsg
        val window = alertDialog.window
        window?.let {
            AutoBookkeepingOverlayWindowHelper.applyBottomDialog(it, 0f,
                animationStyle = R.style.ToastAnim,
                focusable = false)
        }
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.setCancelable(true)
        alertDialog.show()

        // The coroutine runs on the main thread because dismiss touches the view. The isShowing
        // check covers a dialog the user already closed by tapping outside or pressing back, which
        // setCancelable and setCanceledOnTouchOutside allow before the delay ends.
        CoroutineScope(Dispatchers.Main).launch {
            delay(delayTime)
            if (alertDialog.isShowing) {
                alertDialog.dismiss()
            }
        }
    }

    fun showErrorToast(context: Context, isDarkMode: Boolean, errorMsg: String?) {
        val view: View = LayoutInflater.from(context).inflate(R.layout.toast_save_success, null)
        val alertDialog: AlertDialog = AlertDialog.Builder(context).create()
        alertDialog.setView(view)
        val tvSuccess: TextView = view.findViewById(R.id.tv_success)
        val cardItem: CardView = view.findViewById(R.id.card_item)
        if (isDarkMode) {
            cardItem.setCardBackgroundColor(context.resources.getColor(R.color.dark_bg2))
            tvSuccess.setTextColor(context.resources.getColor(R.color.dark_primary_text))
        } else {
            cardItem.setCardBackgroundColor(context.resources.getColor(R.color.white))
            tvSuccess.setTextColor(context.resources.getColor(R.color.light_primary_text))
        }
        // A null errorMsg becomes the text "null" through Kotlin's nullable toString, so the toast
        // still shows something.
        tvSuccess.text = errorMsg.toString()
        val window = alertDialog.window
        window?.let {
            AutoBookkeepingOverlayWindowHelper.applyBottomDialog(it, 0f,
                animationStyle = R.style.ToastAnim,
                focusable = false)
        }
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.setCancelable(true)
        alertDialog.show()

        CoroutineScope(Dispatchers.Main).launch {
            // Error messages stay up longer than the default success delay, 800 ms against 600 ms,
            // and callers cannot change this delay.
            delay(800L)
            if (alertDialog.isShowing) {
                alertDialog.dismiss()
            }
        }
    }
}
