/*
 * Save-button listener for BookkeepingTransactionWindow that saves at most once per burst of taps.
 * Each click launches a coroutine. If the shared isSingleClick flag, owned by the caller, is
 * already set, the click returns. Otherwise doSave runs with the dialog and the window's own
 * completion and close-menu callbacks, and then the flag blocks further saves for delay
 * milliseconds.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.app.AlertDialog
import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**保存按钮点击，在 delay 时间内不可以重复点击*/
internal class BookkeepingTransactionWindowSaveClickListener(
    private val thisClick: View,
    private val isSingleClick: Ref.BooleanRef,
    private val delay: Long,
    private val window: BookkeepingTransactionWindow,
    private val dialog: AlertDialog,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // MainScope runs on the main thread, so clicks read and write the flag one after another,
        // never at once.
        MainScope().launch {
            if (isSingleClick.element)
                return@launch
            window.doSave(dialog, window.onSaveComplete,window.onCloseMenuClick)
            // The flag is set once doSave returns, so clicks in the next `delay` ms return without
            // saving.
            isSingleClick.element = true
            delay(delay)
            isSingleClick.element = false
        }
    }
}
