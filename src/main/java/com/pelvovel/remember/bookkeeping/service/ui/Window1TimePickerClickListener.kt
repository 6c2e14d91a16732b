/*
 * Debounced click listener that opens the date picker of BookkeepingTransactionWindow1. Each click
 * runs in a MainScope coroutine. While the shared isSingleClick flag is set the click is dropped;
 * otherwise showTimePicker is called and the flag is held for delay milliseconds.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 日期
 */
class Window1TimePickerClickListener(
    private val thisClick: View,
    private val isSingleClick: Ref.BooleanRef,
    private val delay: Long,
    private val window: BookkeepingTransactionWindow1
) : View.OnClickListener {
    override fun onClick(v: View) {
        MainScope().launch {
            // Taps while an earlier tap's delay is running are dropped. With delay 500, a tap 200
            // ms later does nothing.
            if (isSingleClick.element) {
                return@launch
            }
            window.showTimePicker()
            // 设置标志为true，表示已经点击
            isSingleClick.element = true
            // 在指定的延迟时间后将标志重置为false
            delay(delay)
            // A zero or negative delay suppresses no taps.
            isSingleClick.element = false
        }
    }
}
