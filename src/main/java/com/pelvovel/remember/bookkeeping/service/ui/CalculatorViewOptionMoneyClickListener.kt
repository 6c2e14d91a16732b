/*
 * Click handler that shows or hides BookkeepingTransactionWindow's calculator, with tap
 * debouncing. Each click launches a MainScope coroutine. It returns at once while the shared
 * isSingleClick flag is set; otherwise it flips the calculator's visibility and then holds the
 * flag for delay milliseconds. Showing the calculator loads the transaction's money and posts
 * CalculatorViewMoneyScrollRunnable, so the keypad is scrolled into view.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**金额选项 */
internal class CalculatorViewOptionMoneyClickListener(
    private val thisClick: View,
    private val isSingleClick: Ref.BooleanRef,
    private val delay: Long,
    private val window: BookkeepingTransactionWindow
) : View.OnClickListener {
    override fun onClick(v: View?) {
        MainScope().launch {
            if (isSingleClick.element)
                return@launch

            // A visible calculator is hidden; a hidden one is first loaded with the current money,
            // then shown.
            if (window.mBinding.calculatorView.visibility == View.VISIBLE) {
                window.mBinding.calculatorView.visibility = View.GONE
            } else {
                // The money is loaded before the keypad is shown, so editing continues from the
                // transaction's current amount and not from an older expression.
                window.mBinding.calculatorView.setOutputMoney(window.transaction.money)
                window.mBinding.calculatorView.visibility = View.VISIBLE
                window.mBinding.calculatorView.requestLayout()
                // The scroll is posted so calculatorView.bottom is read after this handler, once
                // the requested layout can have run.
                window.mBinding.nsvContent.post( CalculatorViewMoneyScrollRunnable(window))
            }
            // Both branches block further toggles for `delay` ms.
            isSingleClick.element = true
            delay(delay)
            isSingleClick.element = false
        }
    }
}
