/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served by any registry):
 * small, called members only.
 */
package net.lucode.hackware.magicindicator.abs;

/** What a MagicIndicator shows and feeds with page events. */
public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Called once the navigator has been placed in a MagicIndicator. */
    void onAttachToMagicIndicator();

    /** Called when the MagicIndicator drops this navigator for another one. */
    void onDetachFromMagicIndicator();
}
