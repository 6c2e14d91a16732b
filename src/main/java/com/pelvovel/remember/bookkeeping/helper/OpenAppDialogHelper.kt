/*
 * Shows a bottom-anchored dialog whose save button brings this app's own launcher activity to the
 * front. The body and text colours follow the dark-mode check for the given theme. The window is
 * made full-width, transparent, lightly dimmed and typed as an overlay, so it can appear outside
 * the app's own activities. A tap on save dismisses the dialog, starts the launch intent and then
 * ignores further taps for 600 ms, using a flag captured by the click coroutine.
 */
package com.pelvovel.remember.bookkeeping.helper

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.ktx.checkIsDarkMode
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object OpenAppDialogHelper {

    /**
     * 弹窗提示打开App
     */
    fun showOpenAppDialog(context: Context, theme: Int) {
        var view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_sql_init, null)

        // create() builds the dialog without showing it, so the view and window attributes can all
        // be set before show().
        val dialog = AlertDialog.Builder(context).create()
        dialog.setView(view)
        val tvSave: TextView = view.findViewById(R.id.tv_save)
        val tvSameContent: TextView = view.findViewById(R.id.tv_same_content)
        val llItem: LinearLayout = view.findViewById(R.id.ll_item)

        // Dark mode picks the dark background shape and text colour, otherwise the light pair is
        // used; add any new themed view to both branches.
        if (context.checkIsDarkMode(theme)) {
            llItem.setBackgroundResource(R.drawable.shape_save_same_transaction_notify_bg_dark)
            tvSameContent.setTextColor(context.resources.getColor(R.color.dark_primary_text))
        } else {
            llItem.setBackgroundResource(R.drawable.shape_save_same_transaction_notify_bg_light)
            tvSameContent.setTextColor(context.resources.getColor(R.color.light_primary_text))
        }

        // All window setup is skipped when the dialog has no window.
        dialog.window?.let { window ->
            window.decorView.setPadding(0, 0, 0, 0)
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.DialogBottomAnimSlow)
            window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            // A transparent background lets the layout's own shape drawable be the visible card
            // instead of the default dialog frame.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params: WindowManager.LayoutParams = window.getAttributes()
            // 0.1 on the 0 to 1 scale dims the content behind only slightly.
            params.dimAmount = 0.1f
            params.gravity = Gravity.BOTTOM
            params.apply {
                // From Android O overlay windows must use TYPE_APPLICATION_OVERLAY, and TYPE_PHONE
                // is only allowed on older versions; both need the draw-over-other-apps
                // permission, or show() throws.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    type = WindowManager.LayoutParams.TYPE_PHONE
                }

            }
            params.windowAnimations = R.style.DialogBottomAnimSlow
            // The edits to params take effect only once they are written back here.
            window.attributes = params
        }
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()
        dialog.setOnDismissListener {
        }

        // 600ms 内防重复点击
        var isSingleClick = false
        tvSave.setOnClickListener {
            // MainScope runs on the main dispatcher, so the flag is read and written only on the
            // main thread.
            MainScope().launch {
                // Example: after a tap at 0 ms, a second tap at 300 ms returns here, while one at
                // 700 ms runs again.
                if (isSingleClick) return@launch
                //唤起App
                dialog.dismiss()
                try {
                    val packageName: String = context.packageName
                    // This is null when the package has no launcher activity, and then nothing is
                    // started.
                    val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
                    if (launchIntent != null) {
                        // The context may not be an activity, and starting an activity from such a
                        // context requires a new task.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(launchIntent)
                    }
                } catch (e: Exception) {
                    // A failed start is only logged, and the flag still goes through its 600 ms
                    // cycle below.
                    e.printStackTrace()
                }
                isSingleClick = true
                delay(600L)
                isSingleClick = false
            }
        }
    }


}
