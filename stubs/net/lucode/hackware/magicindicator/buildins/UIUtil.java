/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served by any registry):
 * small, called members only.
 */
package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;

/** Unit conversion helper. */
public final class UIUtil {

    private UIUtil() {
    }

    /** Converts density-independent pixels to pixels, rounded to the nearest whole pixel. */
    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }
}
