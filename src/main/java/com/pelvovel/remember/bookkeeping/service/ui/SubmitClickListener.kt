/*
 * Handles the confirm tap by logging the names of the reasons selected in the picker's adapter,
 * running the optional onSuccess callback and dismissing the dialog. It then blocks repeat clicks
 * for delayMillis through its own flag.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.view.View
import com.pelvovel.remember.bookkeeping.utils.infoLog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SubmitClickListener(private val clickedView: View,
                          private val isSingleClick: Ref.BooleanRef = Ref.BooleanRef().apply {
                              element = false
                          },
                          private val delayMillis: Long,
                          private val picker: WrongRequestPicker,
                          private val onSuccess: (() -> Unit)?
): View.OnClickListener {

    override fun onClick(view: View) {
        MainScope().launch {
            if (isSingleClick.element) return@launch

            val data = picker.mAdapter.data

            val selectedReasonJoin = arrayListOf<String>()

            data.forEach {
                if (it.selected) {
                    // Each name keeps a trailing comma, so selecting A and B logs "[A,, B,]" once
                    // the list's toString adds its own separators.
                    selectedReasonJoin.add("${it.name},")
                }
            }

            infoLog(picker.TAG, selectedReasonJoin.toString())


            // The callback runs while the dialog is still showing; the dismiss listener only fires
            // after it.
            onSuccess?.invoke()

            picker.dialog.dismiss()



            isSingleClick.element = true
            delay(delayMillis)
            isSingleClick.element = false
        }
    }
}
