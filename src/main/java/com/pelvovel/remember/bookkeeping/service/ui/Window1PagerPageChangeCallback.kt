/*
 * Passes ViewPager2 page events on to the MagicIndicator and to BookkeepingTransactionWindow1.
 * Scroll state and offsets are forwarded unchanged, so the indicator follows a swipe. Selecting a
 * page also switches the transaction between expense (page 0, reimbursement option shown) and
 * income (any other page, option hidden).
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.view.View

import androidx.viewpager2.widget.ViewPager2

import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType

import net.lucode.hackware.magicindicator.MagicIndicator

class Window1PagerPageChangeCallback(
    private val magicIndicator: MagicIndicator,
    private val window: BookkeepingTransactionWindow1

) : ViewPager2.OnPageChangeCallback() {
    override fun onPageScrollStateChanged(state: Int) {
        magicIndicator.onPageScrollStateChanged(state)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    /**
     * The indicator is told first so the tab highlight tracks the page.
     */
    override fun onPageSelected(position: Int) {
        magicIndicator.onPageSelected(position)

        //当点击切换页面的时候，需要改变可操作项目
        if (position == 0) {
            //支出项目，可以改变操作项目，目前支持"报销"项目的修改
            window.mBinding.tvReimbursement.visibility = View.VISIBLE
            window.transaction.transactionTemplateType =
                TransactionTemplateType.EXPEND
        } else {
            // Every position other than 0 is treated as income; with two pages, that is page 1.
            window.mBinding.tvReimbursement.visibility = View.GONE
            window.transaction.transactionTemplateType =
                TransactionTemplateType.INCOME
        }
    }
}
