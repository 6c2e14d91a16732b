/*
 * Debounced click listener that opens the book picker of BookkeepingTransactionWindow1. Each click
 * launches a MainScope coroutine. While the caller's shared isSingleClick flag is set, the click
 * is dropped; otherwise showBookPicker runs and the flag is held for delay milliseconds.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 账本选择
 */
class Window1BookPickerClickListener(
    private val thisClick: View,
    private val isSingleClick: Ref.BooleanRef,
    private val delay: Long,
    private val window: BookkeepingTransactionWindow1
) : View.OnClickListener {
    override fun onClick(v: View) {
        MainScope().launch {
            // A repeat tap within the delay window does nothing, so the book picker opens once per
            // burst.
            if (isSingleClick.element) {
                return@launch
            }
            window.showBookPicker()
            // 设置标志为true，表示已经点击
            isSingleClick.element = true
            // 在指定的延迟时间后将标志重置为false
            delay(delay)
            // The flag resets only after the full delay.
            isSingleClick.element = false
        }
    }
}
