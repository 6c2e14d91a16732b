/*
 * A runnable, posted after the calculator is shown, that smoothly scrolls
 * BookkeepingTransactionWindow's content toward the calculator's bottom coordinate.
 */
package com.pelvovel.remember.bookkeeping.service.ui

internal class CalculatorViewMoneyHintScrollRunnable(private val window: BookkeepingTransactionWindow):Runnable{
    override fun run() {
        // Scrolls toward the calculator's bottom edge; targets past the end are clamped.
        window.mBinding.nsvContent.smoothScrollTo(0, window.mBinding.calculatorView.bottom)
    }
}
