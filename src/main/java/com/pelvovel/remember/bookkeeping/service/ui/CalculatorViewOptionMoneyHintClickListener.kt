/*
 * Debounced click handler for the money hint that shows or hides BookkeepingTransactionWindow's
 * calculator. While the shared isSingleClick flag is set, a click does nothing. Otherwise the
 * keypad's visibility flips. When it is shown, it gets the transaction's money and
 * CalculatorViewMoneyHintScrollRunnable is posted to bring it into view. The flag then stays set
 * for delay milliseconds.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**金额选项 */
internal class CalculatorViewOptionMoneyHintClickListener(
    private val thisClick: View,
    private val isSingleClick: Ref.BooleanRef,
    private val delay: Long,
    private val window: BookkeepingTransactionWindow
) : View.OnClickListener {
    override fun onClick(v: View?) {
        MainScope().launch {
            if (isSingleClick.element)
                return@launch

            // Toggles the calculator: hides it if shown, otherwise refreshes its money and shows
            // it.
            if (window.mBinding.calculatorView.visibility == View.VISIBLE) {
                window.mBinding.calculatorView.visibility = View.GONE
            } else {
                // setOutputMoney does not report back through updateMoney, so loading the money
                // here leaves the transaction unchanged.
                window.mBinding.calculatorView.setOutputMoney(window.transaction.money)
                window.mBinding.calculatorView.visibility = View.VISIBLE
                window.mBinding.calculatorView.requestLayout()
                // Posting defers reading calculatorView.bottom until after the requested layout
                // rather than now.
                window.mBinding.nsvContent.post( CalculatorViewMoneyHintScrollRunnable(window))
            }
            // Showing and hiding alike ignore further clicks for `delay` ms.
            isSingleClick.element = true
            delay(delay)
            isSingleClick.element = false
        }
    }
}
