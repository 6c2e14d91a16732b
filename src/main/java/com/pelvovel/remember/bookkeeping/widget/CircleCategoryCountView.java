/*
 * Draws a grey disc sized to the view's shorter side, with the count centred on it in white.
 * setCount stores the number, shows or hides the view and asks for a redraw, and onDraw reads the
 * count back on every frame.
 */
package com.pelvovel.remember.bookkeeping.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A small filled circle with a number in it: how many child categories a category has. It hides
 * itself while the count is 0.
 */
public class CircleCategoryCountView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count = 0;

    public CircleCategoryCountView(Context context) {
        this(context, null);
    }

    public CircleCategoryCountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(int count) {
        this.count = count;
        // A count of 0 or below hides the view with GONE, so it also gives up its layout space; a
        // positive count shows it again.
        setVisibility(count > 0 ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        // Text size follows the radius, so a 40 px wide view gets a radius of 20 and 20 px digits.
        textPaint.setTextSize(radius);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs are centred on the vertical middle.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(String.valueOf(count), getWidth() / 2f, y, textPaint);
    }
}
