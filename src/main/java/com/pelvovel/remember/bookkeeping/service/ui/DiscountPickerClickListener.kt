/*
 * Opens the discount picker on a click and drops repeat clicks until delayMillis has passed and
 * isSingleClick is cleared.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

//防快速点击，自定义点击事件
class DiscountPickerClickListener (
    private val thisClick: View,
    private val isSingleClick: Ref.BooleanRef,
    private val delayMillis: Long,
    private val window: BookkeepingTransactionWindow
) : View.OnClickListener {
    override fun onClick(view: View?) {
        MainScope().launch {
            if (isSingleClick.element) return@launch
            window.showDiscountPicker()
            // Setting the flag before suspending in delay makes every click coroutine that runs
            // during the wait stop at the check above.
            isSingleClick.element = true
            delay(delayMillis)
            isSingleClick.element = false
        }
    }
}
