/*
 * Keeps a 1x1 overlay window attached through WindowManager from a successful show until hide.
 * show returns early if a window is attached or pending, or if overlay permission is missing;
 * otherwise it adds a transparent, non-interactive view and records it only when the add succeeds.
 * hide removes whatever view is still referenced and clears the reference even if removal fails.
 * All entry points lock on the object, so concurrent show and hide calls cannot interleave.
 */
package com.pelvovel.remember.bookkeeping.helper

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import java.lang.ref.WeakReference

/**
 * 保活悬浮窗。
 *
 * - 几乎不占用任何区域（1x1 像素，不可交互）
 * - 弱引用持有 view，避免泄漏
 */
object KeepAliveFloatWindowHelper {
    private const val TAG = "KeepAliveFloatWindow"

    private var floatViewRef: WeakReference<View>? = null

    @Synchronized
    fun show(context: Context) {
        // The application context keeps the window and its view independent of any activity
        // lifecycle.
        val appCtx = context.applicationContext
        // Checked first so repeated calls never add a second window. A view added this frame has
        // its parent before its window token.
        if (isShowing() || floatViewRef?.get()?.parent != null) return

        // Any exception from the permission query counts as no permission.
        val canDraw = runCatching { Settings.canDrawOverlays(appCtx) }.getOrDefault(false)
        if (!canDraw) {
            Log.w(TAG, "Overlay permission missing, skip showing keep-alive window.")
            return
        }

        val wm = appCtx.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val dummy = FrameLayout(appCtx).apply {
            layoutParams = FrameLayout.LayoutParams(1, 1)
            alpha = 0.01f
            isClickable = false
            isFocusable = false
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }

        val lp = WindowManager.LayoutParams().apply {
            width = 1
            height = 1
            format = PixelFormat.TRANSLUCENT

            // Not focusable and not touchable, so key and touch events pass to whatever lies
            // below; LAYOUT_NO_LIMITS allows placement outside the normal screen bounds.
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS

            gravity = Gravity.TOP or Gravity.START
            x = 0
            y = 0
            windowAnimations = 0

            type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                @Suppress("DEPRECATION")
                WindowManager.LayoutParams.TYPE_PHONE
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
            }
        }

        // addView can throw, for example if the permission is revoked after the check; on failure
        // the reference is cleared, so isShowing stays false and a later show can retry.
        runCatching { wm.addView(dummy, lp) }
            .onSuccess {
                floatViewRef = WeakReference(dummy)
                Log.d(TAG, "Keep-alive window shown")
            }
            .onFailure {
                Log.w(TAG, "Add keep-alive window failed: ${it.javaClass.simpleName}: ${it.message}")
                safeClear()
            }
    }

    @Synchronized
    fun hide() {
        val view = floatViewRef?.get()
        if (view == null) {
            safeClear()
            return
        }

        // Removal errors are swallowed, so the reference is still cleared below.
        runCatching {
            val wm = view.context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // 窗口仍附着时立即移除，否则普通移除
            if (view.windowToken != null) {
                wm.removeViewImmediate(view)
            } else {
                wm.removeView(view)
            }
            Log.d(TAG, "Keep-alive window hidden")
        }
        safeClear()
    }

    @Synchronized
    fun isShowing(): Boolean {
        // A view that has been garbage-collected, or one not yet attached, counts as not showing.
        val view = floatViewRef?.get() ?: return false
        return view.windowToken != null
    }

    @Synchronized
    private fun safeClear() {
        floatViewRef = null
    }
}
