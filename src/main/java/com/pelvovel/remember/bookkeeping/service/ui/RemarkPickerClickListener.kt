/*
 * Opens the remark picker on a click, then drops further clicks until delayMillis passes and
 * isSingleClick resets.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

//防快速点击，自定义点击事件
class RemarkPickerClickListener(
    private val thisClick: View,
    private val isSingleClick: Ref.BooleanRef,
    private val delayMillis: Long,
    private val window: BookkeepingTransactionWindow,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        MainScope().launch {
            // A dropped click does nothing else: the picker is not shown again and the timer is
            // not restarted.
            if (isSingleClick.element) return@launch
            window.showRemarkPicker()
            isSingleClick.element = true
            delay(delayMillis)
            isSingleClick.element = false
        }
    }
}
