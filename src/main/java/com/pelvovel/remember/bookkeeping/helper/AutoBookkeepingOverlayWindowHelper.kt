/*
 * Turns a Window into a full-width, bottom-anchored overlay dialog and keeps its content clear of
 * the soft keyboard. applyBottomDialog writes gravity, size, animation, dim, overlay window type
 * and touch/focus flags to the window in one pass. bindImeBottomPadding adds two listeners to a
 * view, one for window insets and one for global layout. Each keeps one captured padding value
 * that the other also reads, and both funnel into updatePadding. liftBottomDialogForKeyboard
 * instead raises the whole window once, after a fixed delay.
 */
package com.pelvovel.remember.bookkeeping.helper

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object AutoBookkeepingOverlayWindowHelper {
    /**
     * Each boolean explicitly sets or clears its own flag, so the result does not depend on those
     * bits' earlier state, while all other existing flag bits are kept.
     */
    fun applyBottomDialog(
        window: Window,
        dimAmount: Float = 0.10f,
        animationStyle: Int,
        legacyType: Int = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
        focusable: Boolean = true,
        touchable: Boolean = true,
        passTouchOutside: Boolean = true,
        layoutNoLimits: Boolean = true,
        softInputMode: Int? = null,
    ) {
        val decorView = window.decorView
        // Clearing the decor padding lets the MATCH_PARENT width reach the screen edges without an
        // inset.
        decorView.setPadding(0, 0, 0, 0)
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(animationStyle)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.show(WindowInsetsCompat.Type.statusBars())
            window.insetsController?.show(WindowInsetsCompat.Type.navigationBars())
        }

        window.setDimAmount(dimAmount)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.BOTTOM
        // From API 26 TYPE_APPLICATION_OVERLAY always wins, so legacyType only matters on older
        // releases.
        layoutParams.type =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                legacyType
            }
        layoutParams.windowAnimations = animationStyle

        // Starting from the current flags keeps bits this method does not touch;
        // FLAG_LAYOUT_IN_SCREEN is always added.
        var flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        flags = if (layoutNoLimits) {
            flags or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        } else {
            flags and WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS.inv()
        }
        // When true, touches outside the window reach the windows behind it, and this window also
        // receives an outside-touch event.
        flags = if (passTouchOutside) {
            flags or
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        } else {
            flags and
                (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH).inv()
        }
        flags = if (focusable) {
            flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE.inv()
        } else {
            flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        }
        flags = if (touchable) {
            flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE.inv()
        } else {
            flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        }
        // Dimming only takes effect with FLAG_DIM_BEHIND, so the flag follows dimAmount: the
        // default 0.10 sets it, while 0 or a negative value clears it.
        layoutParams.flags = if (dimAmount > 0f) {
            flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        } else {
            flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        }
        // A null softInputMode leaves the window's current mode as it is.
        softInputMode?.let { layoutParams.softInputMode = it }
        window.attributes = layoutParams
        softInputMode?.let { window.setSoftInputMode(it) }
    }

    /**
     * The bottom padding becomes the padding the view had at call time plus the larger of two
     * keyboard estimates. One comes from the IME insets, the other from the part of the screen
     * below the visible display frame.
     */
    fun bindImeBottomPadding(view: View) {
        val initialPaddingStart = view.paddingStart
        val initialPaddingTop = view.paddingTop
        val initialPaddingEnd = view.paddingEnd
        val initialPaddingBottom = view.paddingBottom
        // These are shared by the two listeners below: each listener writes its own value and
        // reads the other's latest one.
        var imeInsetPadding = 0
        var viewportPadding = 0

        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val navBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // Example: IME bottom 900 and nav bar 120 give 780. With the keyboard hidden, 0 - 120
            // is clamped to 0.
            imeInsetPadding = (imeBottom - navBottom).coerceAtLeast(0)
            updatePadding(
                view,
                initialPaddingStart,
                initialPaddingTop,
                initialPaddingEnd,
                initialPaddingBottom,
                imeInsetPadding,
                viewportPadding,
            )
            // The same insets are returned without being consumed, so child views still receive
            // them.
            insets
        }

        val rect = Rect()
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val rootView = view.rootView ?: view
            rootView.getWindowVisibleDisplayFrame(rect)
            val screenHeight = view.resources.displayMetrics.heightPixels
            val hiddenBottom = (screenHeight - rect.bottom).coerceAtLeast(0)
            // Example: with a 2400 px screen the threshold is 360. A hidden bottom of 800 gives
            // 800 of padding, while 120 gives 0.
            viewportPadding = if (hiddenBottom > screenHeight * 0.15f) hiddenBottom else 0
            updatePadding(
                view,
                initialPaddingStart,
                initialPaddingTop,
                initialPaddingEnd,
                initialPaddingBottom,
                imeInsetPadding,
                viewportPadding,
            )
        }

        val observer = view.viewTreeObserver
        // Both this listener and the attach-state listener are removed on the first detach, so
        // layout tracking ends there.
        observer.addOnGlobalLayoutListener(listener)
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = Unit

            override fun onViewDetachedFromWindow(v: View) {
                // Removing a listener from an observer that is no longer alive throws, hence the
                // check.
                if (v.viewTreeObserver.isAlive) {
                    v.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                }
                v.removeOnAttachStateChangeListener(this)
            }
        })
        // Requests a fresh insets pass so the insets listener runs with the current insets instead
        // of waiting for the next change.
        ViewCompat.requestApplyInsets(view)
    }

    private fun updatePadding(
        view: View,
        paddingStart: Int,
        paddingTop: Int,
        paddingEnd: Int,
        paddingBottom: Int,
        imePadding: Int,
        viewportPadding: Int,
    ) {
        // Both extras measure the same keyboard, so the larger one is used rather than their sum.
        view.setPaddingRelative(
            paddingStart,
            paddingTop,
            paddingEnd,
            paddingBottom + maxOf(imePadding, viewportPadding),
        )
    }

    /**
     * With Gravity.BOTTOM, y offsets the window upward from the bottom edge. Because targetLift is
     * never below minLift, the window is raised even when no keyboard is showing.
     */
    fun liftBottomDialogForKeyboard(window: Window, contentView: View) {
        contentView.postDelayed({
            val metrics = contentView.resources.displayMetrics
            val minLift = (280 * metrics.density).toInt()
            val maxLift = (420 * metrics.density).toInt()
            // Example: density 3 and height 2400 give min 840 and max 1260, and 2400 × 0.38 = 912
            // stays within that range.
            val targetLift = (metrics.heightPixels * 0.38f).toInt().coerceIn(minLift, maxLift)
            val rootInsets = ViewCompat.getRootWindowInsets(contentView)
            val imeBottom = rootInsets?.getInsets(WindowInsetsCompat.Type.ime())?.bottom ?: 0
            val navBottom = rootInsets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0
            val keyboardLift = (imeBottom - navBottom).coerceAtLeast(0)
            val layoutParams = window.attributes
            // Continuing the example: IME 1000 minus nav 120 gives a keyboardLift of 880, so y =
            // max(880, 912) = 912.
            layoutParams.y = maxOf(keyboardLift, targetLift)
            window.attributes = layoutParams
        }, 260)
    }
}
