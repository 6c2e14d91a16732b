/*
 * Debounced save listener for BookkeepingTransactionWindow1. Each click launches a MainScope
 * coroutine that drops the click while the shared isSingleClick flag is set. Otherwise it calls
 * doSave with the given dialog and the window's completion and close-menu callbacks, then keeps
 * the flag set for delay milliseconds.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.app.AlertDialog
import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 保存
 */
class Window1SaveClickListener(
    private val thisClick: View,
    private val isSingleClick: Ref.BooleanRef,
    private val delay: Long,
    private val window: BookkeepingTransactionWindow1,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        MainScope().launch {
            // Blocks a repeat save until the delay after the last handled tap has passed.
            if (isSingleClick.element) {
                return@launch
            }
            // If doSave throws, the flag is never set, so the next tap tries saving again.
            window.doSave(dialog, window.onSaveComplete, window.onCloseMenuClick)
            // 设置标志为true，表示已经点击
            isSingleClick.element = true
            // 在指定的延迟时间后将标志重置为false
            delay(delay)
            isSingleClick.element = false
        }
    }
}
