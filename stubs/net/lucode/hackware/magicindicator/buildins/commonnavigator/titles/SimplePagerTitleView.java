/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served by any registry):
 * small, called members only.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;

import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

/**
 * A centred one-line TextView tab title that shows selectedColor when its tab is selected and
 * normalColor otherwise. Until set, selectedColor is the TextView's default text colour and
 * normalColor the same colour at about half opacity.
 */
public class SimplePagerTitleView extends TextView implements IMeasurablePagerTitleView {

    protected int selectedColor;
    protected int normalColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        // The colours start from the TextView's own text colour in this stub, whereas
        // MagicIndicator leaves both fields at 0 until they are set.
        selectedColor = getCurrentTextColor();
        normalColor = (selectedColor & 0x00FFFFFF) | (((selectedColor >>> 24) * 140 / 255) << 24);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent) {
    }

    private float textWidth() {
        CharSequence text = getText();
        return text == null ? 0f : getPaint().measureText(text.toString());
    }

    @Override
    public int getContentLeft() {
        // This stub measures from the view's own left edge, while MagicIndicator adds getLeft()
        // and so gives a position within the parent.
        return (int) ((getWidth() - textWidth()) / 2f);
    }

    @Override
    public int getContentRight() {
        return (int) ((getWidth() + textWidth()) / 2f);
    }

    @Override
    public int getContentTop() {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        return (int) ((getHeight() - (fm.bottom - fm.top)) / 2f);
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        return (int) ((getHeight() + (fm.bottom - fm.top)) / 2f);
    }
}
