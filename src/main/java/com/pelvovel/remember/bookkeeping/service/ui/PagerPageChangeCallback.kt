/*
 * Passes ViewPager2 scroll events on to a MagicIndicator so the tab highlight follows swipes. When
 * a page is selected, it also sets the window's transaction template type from the page index and
 * refreshes the tab UI.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import androidx.viewpager2.widget.ViewPager2
import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import net.lucode.hackware.magicindicator.MagicIndicator

internal class PagerPageChangeCallback(
    private val magicIndicator: MagicIndicator,
    private val window: BookkeepingTransactionWindow
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        magicIndicator.onPageSelected(position)
        // Pages 0, 1 and 2 map to expend, income and transfer. Any other position leaves the type
        // unchanged, but applyTabUi still runs.
        when (position) {
            0 -> window.transaction.transactionTemplateType = TransactionTemplateType.EXPEND

            1 -> window.transaction.transactionTemplateType = TransactionTemplateType.INCOME

            2 -> window.transaction.transactionTemplateType = TransactionTemplateType.TRANSFER

        }
        window.applyTabUi(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        magicIndicator.onPageScrollStateChanged(state)
    }
}
