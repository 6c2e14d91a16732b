/*
 * Posted by the money option listener. It scrolls the window's NestedScrollView toward the
 * calculator's bottom once layout has run.
 */
package com.pelvovel.remember.bookkeeping.service.ui

internal class CalculatorViewMoneyScrollRunnable(private val window: BookkeepingTransactionWindow):Runnable{
    override fun run() {
        // Target y is the calculator's bottom; NestedScrollView clamps it to its maximum scroll.
        window.mBinding.nsvContent.smoothScrollTo(0, window.mBinding.calculatorView.bottom)
    }
}
