/*
 * Debounced listener on the money hint of BookkeepingTransactionWindow1 that shows or hides the
 * calculator. Inside a MainScope coroutine, a click is ignored while the shared isSingleClick flag
 * is set. Otherwise it flips the calculator between VISIBLE and GONE, hides cvMatchMoney, and
 * keeps the flag set for delay milliseconds. The calculator's money is not reloaded and nothing is
 * scrolled.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 切换计算器显示
 */
class Window1MoneyHintClickListener(
    private val thisClick: View,
    private val isSingleClick: Ref.BooleanRef,
    private val delay: Long,
    private val window: BookkeepingTransactionWindow1
) : View.OnClickListener {
    override fun onClick(v: View) {
        MainScope().launch {
            // Dropping taps inside the delay window keeps one burst of taps to a single toggle
            // instead of an even count that undoes itself.
            if (isSingleClick.element) {
                return@launch
            }
            if (window.mBinding.calculatorView.visibility == View.VISIBLE) {
                window.mBinding.calculatorView.visibility = View.GONE
            } else {
                // Any visibility other than VISIBLE, INVISIBLE included, leads here and shows the
                // calculator.
                window.mBinding.calculatorView.visibility = View.VISIBLE
            }
            // Hidden on both branches, so opening or closing the calculator both leave
            // cvMatchMoney gone.
            if(window.mBinding.cvMatchMoney.visibility==View.VISIBLE){
                window.mBinding.cvMatchMoney.visibility=View.GONE
            }
            // 设置标志为true，表示已经点击
            isSingleClick.element = true
            // 在指定的延迟时间后将标志重置为false
            delay(delay)
            isSingleClick.element = false
        }
    }
}
