/*
 * Debounced click listener that opens the remark picker of BookkeepingTransactionWindow. A click
 * is dropped while isSingleClick is set. Otherwise showRemarkPicker runs and the flag stays set
 * for delayMillis, so a quick double tap opens only one picker.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

//防快速点击，自定义点击事件
class RemarkTextPickerClickListener(
    private val thisClick: View,
    private val isSingleClick: Ref.BooleanRef,
    private val delayMillis: Long,
    private val window: BookkeepingTransactionWindow,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        MainScope().launch {
            if (isSingleClick.element) return@launch
            window.showRemarkPicker()
            // The flag is set only after showRemarkPicker returns; if that call throws, the
            // coroutine ends with the flag still false.
            isSingleClick.element = true
            delay(delayMillis)
            isSingleClick.element = false
        }
    }
}
