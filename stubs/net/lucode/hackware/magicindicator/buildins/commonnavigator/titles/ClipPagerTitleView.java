/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served by any registry):
 * small, called members only.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

/**
 * A tab title drawn in textColor, with the part of it under the sliding highlight drawn in
 * clipColor instead (so the text changes colour exactly where a full-width indicator covers it).
 * textSize is in pixels.
 */
public class ClipPagerTitleView extends View implements IMeasurablePagerTitleView {

    private String text = "";
    private int textColor = Color.BLACK;
    private int clipColor = Color.WHITE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Covered part of the view, as fractions of its width. */
    private float clipStart;
    private float clipEnd;

    public ClipPagerTitleView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * density);
        int padding = (int) (10 * density + 0.5f);
        setPadding(padding, 0, padding, 0);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public int getClipColor() {
        return clipColor;
    }

    public void setClipColor(int clipColor) {
        this.clipColor = clipColor;
        invalidate();
    }

    /** Text size in pixels. */
    public float getTextSize() {
        return paint.getTextSize();
    }

    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
        requestLayout();
        invalidate();
    }

    private float textWidth() {
        return paint.measureText(text);
    }

    private float textHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // some hosts report empty font metrics: the text size is the floor
        return Math.max(paint.getTextSize(), fm.bottom - fm.top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) Math.ceil(textWidth()) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) Math.ceil(textHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(wanted, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float x = (getWidth() - textWidth()) / 2f;
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        paint.setColor(textColor);
        canvas.drawText(text, x, baseline, paint);
        if (clipEnd > clipStart) {
            canvas.save();
            canvas.clipRect(clipStart * getWidth(), 0f, clipEnd * getWidth(), getHeight());
            paint.setColor(clipColor);
            canvas.drawText(text, x, baseline, paint);
            canvas.restore();
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent) {
        // the highlight leaves through the right edge: it still covers [leavePercent, 1]
        clipStart = leavePercent;
        clipEnd = 1f;
        invalidate();
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent) {
        // the highlight enters through the left edge: it covers [0, enterPercent]
        clipStart = 0f;
        clipEnd = enterPercent;
        invalidate();
    }

    @Override
    public int getContentLeft() {
        // This returns a position in the view's own coordinates, which the stub's CommonNavigator
        // offsets by the view's left. The library's title adds getLeft() itself for its content
        // left and right.
        return (int) ((getWidth() - textWidth()) / 2f);
    }

    @Override
    public int getContentRight() {
        return (int) ((getWidth() + textWidth()) / 2f);
    }

    @Override
    public int getContentTop() {
        return (int) ((getHeight() - textHeight()) / 2f);
    }

    @Override
    public int getContentBottom() {
        return (int) ((getHeight() + textHeight()) / 2f);
    }
}
