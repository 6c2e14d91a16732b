/*
 * Opens the book picker on a click, then ignores further clicks until delayMillis passes and
 * isSingleClick is cleared again.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

//防快速点击，自定义点击事件
class BookPickerClickListener(
    private val thisClick: View,
    private val isSingleClick: Ref.BooleanRef,
    private val delayMillis: Long,
    private val window: BookkeepingTransactionWindow,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        MainScope().launch {
            // Check, show and set run on the main thread without suspending, so a second click
            // cannot slip in between them.
            if (isSingleClick.element) return@launch
            window.showBookPicker()
            isSingleClick.element = true
            delay(delayMillis)
            isSingleClick.element = false
        }
    }
}
