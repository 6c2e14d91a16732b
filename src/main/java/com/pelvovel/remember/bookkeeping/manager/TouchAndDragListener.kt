/*
 * Each gesture starts at ACTION_DOWN, which records the params position and the raw touch point.
 * ACTION_MOVE offsets the window from those values, and ACTION_UP decides between click and drag.
 * An optional GestureDetector sees every event first.
 */
package com.pelvovel.remember.bookkeeping.manager

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import kotlin.math.abs

/**
 * Drags a floating view: a move farther than startDragDistance shifts the window's params by the
 * finger's travel and calls onUpdate to apply them; a touch released without dragging is a click.
 */
class TouchAndDragListener(
    private val params: WindowManager.LayoutParams,
    private val startDragDistance: Int,
    private val onClick: (() -> Unit)?,
    private val onUpdate: () -> Unit,
    private val gestureDetector: GestureDetector? = null
) : View.OnTouchListener {

    private var initialX = 0
    private var initialY = 0
    private var touchX = 0f
    private var touchY = 0f
    private var isDragging = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        gestureDetector?.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isDragging = false
                initialX = params.x
                initialY = params.y
                touchX = event.rawX
                touchY = event.rawY
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - touchX
                val dy = event.rawY - touchY
                // With startDragDistance 10, a 6 px move is ignored and a 12 px move starts the
                // drag. From then on, every move follows the finger, however small, until the next
                // ACTION_DOWN.
                if (!isDragging && (abs(dx) > startDragDistance || abs(dy) > startDragDistance)) {
                    isDragging = true
                }
                if (isDragging) {
                    // Raw screen coordinates are used because the view itself moves with the
                    // window.
                    params.x = initialX + dx.toInt()
                    params.y = initialY + dy.toInt()
                    onUpdate()
                }
            }

            MotionEvent.ACTION_UP -> {
                if (!isDragging) {
                    onClick?.invoke()
                }
            }
        }
        // Returning true consumes every event, so the view's own click handling never runs and
        // clicks arrive only through onClick.
        return true
    }
}
