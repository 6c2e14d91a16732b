/*
 * Keeps a single floating view, inflated once, and shows or removes it as an overlay window
 * through FloatingManager. getInstance stores the context and returns the shared instance; the
 * first call triggers the constructor, which inflates with that context. showFloatIcon adds the
 * view with wrap-content, non-focusable params and installs a TouchAndDragListener whose update
 * lambda passes the params to updateView. hideFloatIcon removes the view. getInstance must be
 * called before either method, because both read the stored context.
 */
package com.pelvovel.remember.bookkeeping.helper

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.databinding.FloatLayoutBinding
import com.pelvovel.remember.bookkeeping.manager.FloatingManager
import com.pelvovel.remember.bookkeeping.manager.TouchAndDragListener

class FloatLayoutHelper {

    var menuView: View? = null //悬浮菜单项
    private val startDragDistance = 0
    private var mBinding: FloatLayoutBinding? = null

    /**
     * 定义静态内部类单例
     */
    object InstanceHelper {
        val mHelper = FloatLayoutHelper()
    }

    private constructor()

    companion object {
        private var mContext: Context? = null
        // Every call replaces mContext, but the view stays the one inflated from the first call's
        // context, because InstanceHelper is initialised only once.
        fun getInstance(context: Context): FloatLayoutHelper {
            mContext = context
            return InstanceHelper.mHelper
        }
    }

    init {
        val mInflater = LayoutInflater.from(mContext)
        menuView = mInflater.inflate(R.layout.float_layout, null)
    }

    fun showFloatIcon() {
        val gestureDetector = GestureDetector(mContext, GestureListener())
        mBinding = FloatLayoutBinding.bind(menuView!!)
        // FLAG_NOT_FOCUSABLE leaves key input to the app underneath, while the view still receives
        // touches.
        val mLayoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                WindowManager.LayoutParams.TYPE_PHONE
            },
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        FloatingManager.getInstance(mContext!!)?.addView(menuView, mLayoutParams)
        // The same mLayoutParams object goes to the listener and to the update lambda, so whatever
        // position the listener writes into it is what updateView applies.
        menuView!!.setOnTouchListener(
            TouchAndDragListener(
                mLayoutParams, startDragDistance, { mBinding?.let { viewOnClick(it.ivFloat) } },
                { FloatingManager.getInstance(mContext!!)?.updateView(menuView!!, mLayoutParams) },
                gestureDetector
            )
        )
    }

    fun hideFloatIcon() {
        FloatingManager.getInstance(mContext!!)?.removeView(menuView)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        // 双击的事件
        override fun onDoubleTap(e: MotionEvent): Boolean {
            Log.e("TAG", "双击")
            return true
        }

        // 单击事件
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            Log.e("TAG", "单击")
            return true
        }
    }

    private fun viewOnClick(view: View) {}
}
