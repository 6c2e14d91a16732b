/*
 * Shows a list of strings in a dialog anchored to the bottom of the screen. The dialog_log layout
 * is inflated, its RecyclerView gets a LogAdapter filled with the list, and the dialog window is
 * styled before show is called. The window type is a system overlay type chosen by SDK level, so
 * the dialog is raised as an overlay window rather than an ordinary activity dialog.
 */
package com.pelvovel.remember.bookkeeping.helper.log

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvovel.remember.bookkeeping.R

object AnalysisDataShowHelper {
    fun showLog(context: Context, list: ArrayList<String>) {
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_log, null)
        val dialog = AlertDialog.Builder(context).create()
        dialog.setView(view)
        val rvList = view.findViewById<RecyclerView>(R.id.rv_list)
        val mAdapter = LogAdapter()
        rvList.adapter = mAdapter
        rvList.layoutManager = LinearLayoutManager(context)
        mAdapter.setList(list)

        val window = dialog.window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.ToastAnim)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val attributes = window.attributes
            // A small dim amount, so the content behind stays clearly visible.
            attributes.dimAmount = 0.1f
            attributes.gravity = Gravity.BOTTOM
            if (attributes != null) {
                // From Android 8.0 (O), TYPE_APPLICATION_OVERLAY is the overlay type; earlier
                // levels use TYPE_SYSTEM_ALERT instead.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                    attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    attributes.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                }
            }
            attributes.windowAnimations = R.style.ToastAnim
            window.setAttributes(attributes)
        }
        // Both touch-outside and back-key cancelling are turned off, so the dialog stays open
        // until code dismisses it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
    }
}
