/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served by any registry):
 * small, called members only.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** A title view that can tell where its content (the text) sits, in its own coordinates. */
public interface IMeasurablePagerTitleView extends IPagerTitleView {

    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
