/*
 * Handles a click by opening the edit dialog in mode 0, seeded with the transaction's current
 * amount, with MenuMoneyChangeListener receiving the result. A shared BooleanRef acts as a lock:
 * it is set once the dialog is shown and cleared delayMillis later, so repeated clicks in that
 * window do nothing.
 */
package com.pelvovel.remember.bookkeeping.helper

import android.content.Context
import android.view.View
import com.pelvovel.remember.bookkeeping.databinding.WindowBookkeepingMenuBinding
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EditMoneyClickListener(
    private val thisClick: View,
    private val isSingleClick: Ref.BooleanRef,
    private val delayMillis: Long,
    private val context: Context,
    private val bean: TransactionDTO,
    private val binding: Ref.ObjectRef<WindowBookkeepingMenuBinding?>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        MainScope().launch {
            // Any listener given the same BooleanRef is blocked by this check as well.
            if (isSingleClick.element) return@launch
            // Opens the dialog from the current amount; MenuMoneyChangeListener handles the result.
            BookkeepingEditHelper.getInstance().showEditDialog(
                context,
                0,
                bean.money,
                MenuMoneyChangeListener(binding, bean)
            )
            isSingleClick.element = true
            // For example, with delayMillis 500, clicks in the next half second return early.
            delay(delayMillis)
            isSingleClick.element = false
        }
    }

}
