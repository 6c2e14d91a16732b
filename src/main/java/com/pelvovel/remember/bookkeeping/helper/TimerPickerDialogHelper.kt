/*
 * Lets the user pick a date and time from five number wheels in a dialog pinned to the bottom of
 * the screen. One Calendar carries the value both ways. It is read at start to position each
 * wheel, then rewritten from the wheels when the shade is tapped, and its epoch millis go to the
 * callback. The window is given an overlay type, which lets it appear above other apps when the
 * app holds the overlay permission.
 */
package com.pelvovel.remember.bookkeeping.helper

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import androidx.core.view.WindowInsetsCompat
import com.bigkoo.pickerview.adapter.NumericWheelAdapter
import com.contrarywind.view.WheelView
import com.pelvovel.remember.bookkeeping.R
import java.util.Calendar

/**
 * Builds a bottom dialog with year, month, day, hour and minute wheels, set to time; a tap on the
 * shade above them hands the chosen time (seconds dropped) to onTimeSelect and closes the dialog.
 */
class TimerPickerDialogHelper {

    fun showBookkeepingMenuDialog(context: Context, time: Long, onTimeSelect: (Long) -> Unit) {
        // 添加悬浮菜单布局
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_timer_picker  , null)
        val dialog: AlertDialog = AlertDialog.Builder(context).create()
        dialog.setView(view)
        val ll_menu = view.findViewById<LinearLayout>(R.id.ll_menu)
        val year = view.findViewById<WheelView>(R.id.year)
        val month = view.findViewById<WheelView>(R.id.month)
        val day = view.findViewById<WheelView>(R.id.day)
        val hour = view.findViewById<WheelView>(R.id.hour)
        val min = view.findViewById<WheelView>(R.id.min)
        val calendar = Calendar.getInstance().apply { timeInMillis = time }
        // A wheel's index is its value minus the adapter's first value. For 14 March 2024 at 09:05
        // the items are year 24, month 2 (Calendar.MONTH is already zero-based), day 13, hour 9
        // and minute 5.
        year.setAdapter(NumericWheelAdapter(2000, 2050))
        year.setCurrentItem(calendar.get(Calendar.YEAR) - 2000)
        month.setAdapter(NumericWheelAdapter(1, 12, 2))
        month.setCurrentItem(calendar.get(Calendar.MONTH))
        day.setAdapter(NumericWheelAdapter(1, 31, 2))
        day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1)
        hour.setAdapter(NumericWheelAdapter(0, 23, 2))
        hour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY))
        min.setAdapter(NumericWheelAdapter(0, 59, 2))
        min.setCurrentItem(calendar.get(Calendar.MINUTE))
        val window = dialog.window
        if (window != null) {
            // 边缘适配的核心
            window.decorView.setPadding(0, 0, 0, 0)
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.DialogBottomAnim)
            // Full width, content height.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.getInsetsController()?.show(WindowInsetsCompat.Type.statusBars())
                window.getInsetsController()?.show(WindowInsetsCompat.Type.navigationBars())
            }
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val layoutParams = window.attributes
            layoutParams?.gravity = Gravity.BOTTOM
            // TYPE_APPLICATION_OVERLAY only exists from Android 8.0, so older versions use
            // TYPE_SYSTEM_ALERT to get the same over-other-apps placement.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams?.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                layoutParams?.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            }
            // This field and setWindowAnimations both write the window's animation style, so
            // BottomDialog here replaces DialogBottomAnim. The non-null assertion relies on
            // window.attributes being present.
            layoutParams!!.windowAnimations = R.style.BottomDialog //底部弹出动画
            window.attributes = layoutParams
        }
        // Back and outside taps are both disabled, so the shade listener below is the close path
        // this method sets up, and the callback fires only from there.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        view.findViewById<View>(R.id.view_shadow).setOnClickListener {
            // A day past the month's end rolls over into the next month (31 April is 1 May).
            calendar.set(
                2000 + year.currentItem, month.currentItem, day.currentItem + 1,
                hour.currentItem, min.currentItem, 0
            )
            // Seconds were zeroed in the set call above. Milliseconds need their own call, or the
            // value left over from the original time would carry into the result.
            calendar.set(Calendar.MILLISECOND, 0)
            onTimeSelect(calendar.timeInMillis)
            dialog.dismiss()
        }
        dialog.show()
        // Visibility and the 300 ms slide-in are set after show, so the menu enters as the dialog
        // appears.
        ll_menu.visibility = View.VISIBLE
        // slide_bottom_in (up from below its own height), built here: this build's aapt cannot
        // package R.anim (see README).
        ll_menu.animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f
        ).apply { duration = 300 }
    }

}
