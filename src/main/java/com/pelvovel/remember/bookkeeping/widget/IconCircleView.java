/*
 * Paints a filled disc behind an ImageView's drawable. onDraw draws the disc at the view's centre
 * before ImageView draws the icon on top, and both setCircleColor overloads change the disc's
 * paint and then redraw.
 */
package com.pelvovel.remember.bookkeeping.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * An icon drawn on a filled circle. The circle colour comes from {@link #setCircleColor}; the icon is
 * the ImageView's drawable. (Its attribute icv_background_color is left out: Debian's aapt takes no
 * app attr pinned after other resource types.)
 */
public class IconCircleView extends ImageView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IconCircleView(Context context) {
        this(context, null);
    }

    public IconCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Starts transparent, so only the icon shows until a colour is set.
        circlePaint.setColor(Color.TRANSPARENT);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    /** A colour such as "#FF4CAF50"; a blank or unreadable one leaves the circle as it is. */
    public void setCircleColor(@Nullable String color) {
        // Null, empty or whitespace-only input returns before any parsing and keeps the current
        // colour.
        if (color == null || color.trim().isEmpty()) return;
        try {
            // Color.parseColor throws IllegalArgumentException on text it cannot read, and the
            // catch turns that into a no-op.
            setCircleColor(Color.parseColor(color.trim()));
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        super.onDraw(canvas);
    }
}
