/*
 * Supplies MagicIndicator's CommonNavigator with the two tab titles and the sliding indicator for
 * BookkeepingTransactionWindow1's category pager. getIndicator builds one rounded line in a single
 * color, sized from dimension resources. getTitleView builds a ClipPagerTitleView for each tab,
 * and tapping it moves the ViewPager2 to that page. Colors and sizes are read through
 * window.mContext, not through the context argument the navigator passes in.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.content.Context
import android.util.Log

import androidx.viewpager2.widget.ViewPager2

import com.pelvovel.remember.bookkeeping.R

import java.util.ArrayList

import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

/**
 * Keeps the window to read resources and the pager so that a tab tap can switch pages. mTitles is
 * indexed by tab position.
 */
class Window1PagerNavigatorAdapter(
    private val mTitles: ArrayList<String>,
    private val window: BookkeepingTransactionWindow1,
    private val viewPager: ViewPager2
) : CommonNavigatorAdapter() {
    /**
     * Fixed at two tabs. mTitles must hold at least two entries, or getTitleView throws
     * IndexOutOfBoundsException.
     */
    override fun getCount(): Int {
        return 2
    }
    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        // getDimension returns pixels, so lineHeight, and the radius taken from it, are already in
        // px.
        val lineHeight =
            window.mContext.resources.getDimension(R.dimen.dimen_34dp)

        indicator.setLineHeight(lineHeight)
        // A radius of half the height gives fully rounded ends, e.g. a 34dp line gets a 17dp
        // radius.
        indicator.setRoundRadius(lineHeight / 2)
        indicator.setLineWidth(
            window.mContext.resources.getDimension(R.dimen.dimen_115dp)
        )
        //先默认都是一样的颜色
        // One color is passed, so both tabs share the same indicator color.
        indicator.setColors(window.mContext.resources.getColor(R.color.light_primary))
        return indicator
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val simplePagerTitleView = ClipPagerTitleView(context)
        // Because getCount is 2, only indexes 0 and 1 are requested, reading the first two titles.
        simplePagerTitleView.text = mTitles[index]
        // This is the base text color. The clipColor set next is used for the part of the title
        // that the navigator's clipping reveals as the tab is selected.
        simplePagerTitleView.setTextColor(window.mContext.resources.getColor(R.color.colorPrimaryText21))
        //简单修改下颜色
        simplePagerTitleView.clipColor = window.mContext.resources.getColor(R.color.colorWhiteTextFa)
        // 13dp is converted to pixels here, so this value is in px.
        simplePagerTitleView.textSize = UIUtil.dip2px(window.mContext, 13.0).toFloat()
        simplePagerTitleView.setOnClickListener {
            Log.e("error", "index:" + index)
            // A tap only moves the pager. The indicator and transaction type follow through any
            // page-change callback registered on it.
            viewPager.currentItem = index
        }
        return simplePagerTitleView
    }
}
