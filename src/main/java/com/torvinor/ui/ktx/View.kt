/*
 * Wraps a click listener in a per-view flag that ignores taps until delay milliseconds after the
 * last tap it accepted.
 */
package com.torvinor.ui.ktx

import android.view.View

/** 防抖点击：[delay] 毫秒内只响应一次 */
inline fun View.click(delay: Long = 600L, crossinline block: () -> Unit) {
    var isClicked = false
    setOnClickListener {
        if (!isClicked) {
            isClicked = true
            block()
            postDelayed({ isClicked = false }, delay)
        }
    }
}
