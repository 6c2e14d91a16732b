/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served by any registry):
 * small, called members only.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/** Supplies a CommonNavigator with its tabs: how many, one title view each, and one indicator. */
public abstract class CommonNavigatorAdapter {

    /** Number of tabs. */
    public abstract int getCount();

    /** The view for the tab at {@code index}; it must be an android.view.View. */
    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** The indicator drawn under the titles (an android.view.View), or null for none. */
    public abstract IPagerIndicator getIndicator(Context context);
}
