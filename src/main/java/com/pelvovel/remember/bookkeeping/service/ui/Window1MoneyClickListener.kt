/*
 * Debounced click listener that shows or hides the calculator of BookkeepingTransactionWindow1.
 * Each click launches a MainScope coroutine. A click while isSingleClick is set is dropped.
 * Otherwise the calculator's visibility flips between VISIBLE and GONE, cvMatchMoney is hidden,
 * and the flag is held for delay milliseconds. Unlike BookkeepingTransactionWindow's money
 * listeners, it neither loads money into the calculator nor scrolls.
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
class Window1MoneyClickListener(
    private val thisClick: View,
    private val isSingleClick: Ref.BooleanRef,
    private val delay: Long,
    private val window: BookkeepingTransactionWindow1
) : View.OnClickListener {
    override fun onClick(v: View) {
        MainScope().launch {
            // A tap within the delay of the previous one is dropped, so a double tap cannot toggle
            // twice and cancel out.
            if (isSingleClick.element) {
                return@launch
            }
            if (window.mBinding.calculatorView.visibility == View.VISIBLE) {
                window.mBinding.calculatorView.visibility = View.GONE
            } else {
                // An INVISIBLE calculator also counts as not shown, so it becomes VISIBLE here.
                window.mBinding.calculatorView.visibility = View.VISIBLE
            }
            // cvMatchMoney is hidden whichever way the calculator toggled, so it is not left
            // showing after this tap.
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
