/*
 * Supplies a MagicIndicator CommonNavigator with one clipped title view per entry in titles and a
 * single rounded line indicator behind the selected tab. Tapping a title moves the ViewPager2 to
 * that page. Page changes are sent back to the indicator through a separate ViewPager2 page-change
 * callback, so clicks and swipes stay in sync.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.content.Context
import android.util.Log
import androidx.viewpager2.widget.ViewPager2
import com.pelvovel.remember.bookkeeping.R
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

internal class PagerNavigatorAdapter(
    private val titles: ArrayList<String>,
    private val window: BookkeepingTransactionWindow,
    private val viewPager: ViewPager2
) : CommonNavigatorAdapter() {

    /**
     * The navigator asks for titles from index 0 up to count minus 1, so each list entry becomes
     * one tab.
     */
    override fun getCount(): Int {
        return titles.size
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {

        val commonPagerTitleView = ClipPagerTitleView(context)
        commonPagerTitleView.text = titles[index]
        //未选中的颜色
        commonPagerTitleView.setTextColor(window.mContext.resources.getColor(R.color.colorPrimaryText21))
        //点击的颜色
        commonPagerTitleView.setClipColor(window.mContext.resources.getColor(R.color.colorWhiteTextFa))

        // 13dp is converted to pixels with UIUtil.dip2px, and the Int result is then widened to
        // Float.
        commonPagerTitleView.textSize = UIUtil.dip2px(window.mContext, 13.0).toFloat()
        // This only moves the pager. The highlight and the transaction type change later, when the
        // pager's page-change callback fires.
        commonPagerTitleView.setOnClickListener {
            Log.e("error", "index:${index}")
            viewPager.setCurrentItem(index)
        }
        return commonPagerTitleView


    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        val moneyTabTextHeightSize = window.mContext.resources.getDimension(R.dimen.dimen_34dp)
        // The line is 34dp tall and its radius is half that height, so both ends are full
        // semicircles and the line looks like a pill. Its width is a fixed 55dp.
        indicator.lineHeight = moneyTabTextHeightSize
        indicator.roundRadius = moneyTabTextHeightSize / 2
        indicator.lineWidth = window.mContext.resources.getDimension(R.dimen.dimen_55dp)
        indicator.setColors(window.mContext.resources.getColor(R.color.light_primary))
        return indicator
    }


}
