/*
 * Builds a PopupWindow with the given size and content view, makes it focusable and dismissable by
 * outside taps, and shows it immediately below the anchor through showLocationWithAnimation.
 * makePopupWindow returns the window already showing, so the caller only needs to keep it in order
 * to dismiss it later. Opening animation, offsets and size all pass straight through from the
 * caller.
 */
package com.pelvovel.remember.bookkeeping.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import com.pelvovel.remember.bookkeeping.R

object PopupWindowUtils {

    /**
     * view is the anchor and contentView the content. The window is already showing when returned.
     */
    fun makePopupWindow(
        cx: Context,
        view: View,
        contentView: View,
        displayDirection: Int,
        xOff: Int = 0,
        yOff: Int = 0,
        anim: Int = -1,
        width: Int,
        height: Int): PopupWindow {
        val dm = DisplayMetrics()
        val manager = cx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        manager.defaultDisplay.getMetrics(dm)
        val screenHeight = dm.heightPixels
        val popupWindow = PopupWindow(cx)
        //不有这一句方法会出现点击popupWindow其他区域无法使其消失
        popupWindow.setBackgroundDrawable(cx.resources.getDrawable(R.color.transparent))
        // Width and height go to PopupWindow unchanged, so either pixel sizes or
        // ViewGroup.LayoutParams constants such as WRAP_CONTENT work.
        popupWindow.width = width
        popupWindow.height = height
        popupWindow.contentView = contentView
        //设置焦点
        popupWindow.isFocusable = true
        popupWindow.isTouchable = true
        //点击外部，其他区域可以消失
        popupWindow.isOutsideTouchable = true
        // The default anim of -1 asks PopupWindow for its default animation; 0 turns animation
        // off.
        showLocationWithAnimation(popupWindow, cx, view, xOff, yOff, anim)
        return popupWindow
    }

    /**
     * 相应的显示popupWindows
     */
    private fun showLocationWithAnimation(
        mPopupWindow: PopupWindow,
        cx: Context,
        parent: View,
        xOff: Int,
        yOff: Int,
        anim: Int) {
        //设置显示消失动画
        mPopupWindow.animationStyle = anim
        val location = IntArray(2)
        parent.getLocationOnScreen(location)
        // With Gravity.START, the popup's start edge lines up with the anchor's start edge,
        // shifted by xOff and yOff. PopupWindow may move it above the anchor if there is no room
        // below.
        mPopupWindow.showAsDropDown(parent, xOff, yOff, Gravity.START)
        mPopupWindow.setOnDismissListener {

        }

    }
}
