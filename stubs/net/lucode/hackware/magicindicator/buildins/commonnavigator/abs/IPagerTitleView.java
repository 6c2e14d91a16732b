/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served by any registry):
 * small, called members only.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A tab title of a CommonNavigator. Besides selection it is told, while the pager scrolls, how much
 * of the highlight covers it: the pager reports a left page and a fraction towards the right one,
 * so the left title's highlight leaves through its right edge and the right title's highlight
 * enters through its left edge.
 */
public interface IPagerTitleView {

    /** This tab became the selected one. */
    void onSelected(int index, int totalCount);

    /** This tab is no longer the selected one. */
    void onDeselected(int index, int totalCount);

    /**
     * This tab is the left one of the pair being scrolled between; {@code leavePercent} 0 means the
     * highlight is fully on it, 1 means it has fully moved to the next tab.
     */
    void onLeave(int index, int totalCount, float leavePercent);

    /**
     * This tab is the right one of the pair being scrolled between; {@code enterPercent} 0 means
     * the highlight is not on it yet, 1 means it is fully on it.
     */
    void onEnter(int index, int totalCount, float enterPercent);
}
