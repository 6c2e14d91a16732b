/*
 * Debounced click listener that opens the capital (account) picker of
 * BookkeepingTransactionWindow1. Every click starts a MainScope coroutine that checks the caller's
 * shared isSingleClick flag, calls showCapitalPicker only when the flag is clear, and then keeps
 * the flag set for delay milliseconds.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 账户选择
 */
class Window1CapitalPickerClickListener(
    private val thisClick: View,
    private val isSingleClick: Ref.BooleanRef,
    private val delay: Long,
    private val window: BookkeepingTransactionWindow1
) : View.OnClickListener {
    override fun onClick(v: View) {
        MainScope().launch {
            // Ignores taps until the previous tap's delay has passed. With delay 300, a tap at 100
            // ms is dropped.
            if (isSingleClick.element) {
                return@launch
            }
            window.showCapitalPicker()
            // 设置标志为true，表示已经点击
            isSingleClick.element = true
            // 在指定的延迟时间后将标志重置为false
            delay(delay)
            // A non-positive delay lets every tap through.
            isSingleClick.element = false
        }
    }
}
