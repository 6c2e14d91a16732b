/*
 * Dismisses the picker's dialog on click, then ignores repeat clicks for delayMillis using a flag;
 * each instance owns its own flag unless one is passed in.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

//防重复点击：点击后在 delayMillis 内忽略再次点击
class SingleClickListener(private val clickedView: View,
                          private val isSingleClick: Ref.BooleanRef = Ref.BooleanRef().apply {
                              element = false
                          },
                          private val delayMillis: Long,
                          private val picker: WrongRequestPicker
): View.OnClickListener {

    override fun onClick(view: View) {
        MainScope().launch {
            if (isSingleClick.element) return@launch

            picker.dialog.dismiss()

            // Nothing suspends between the check above and this line, so a second click on the
            // main thread cannot get past the check before the lock is set.
            isSingleClick.element = true
            delay(delayMillis)
            isSingleClick.element = false
        }
    }
}
