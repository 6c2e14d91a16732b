/*
 * Opens the time picker on a click and blocks repeat clicks for delayMillis through the
 * isSingleClick flag.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

//防快速点击，自定义点击事件
class TimePickerClickListener(
    private val thisClick: View,
    private val isSingleClick: Ref.BooleanRef,
    private val delayMillis: Long,
    private val window: BookkeepingTransactionWindow,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // MainScope runs the block on the main thread, so the picker is shown and the flag is
        // changed on the UI thread.
        MainScope().launch {
            if (isSingleClick.element) return@launch
            window.showTimePicker()
            isSingleClick.element = true
            delay(delayMillis)
            isSingleClick.element = false
        }
    }
}
