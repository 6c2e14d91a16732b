/*
 * Stand-in for Android-PickerView (com.contrarywind / com.bigkoo.pickerview, not served by any
 * registry): small, called members only.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * A vertical wheel of text items: the item between the two divider lines is the current one.
 * It can be dragged, flung and tapped (a tap on an outer row brings that row to the centre); when
 * it comes to rest on another item the listener is told. Cyclic wheels wrap around. An optional
 * label follows either every item or, with isCenterLabel(true), only the centre row. Reads no
 * custom XML attributes.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 7;
    private static final float LINE_SPACING = 2.0f;

    private WheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;
    private String label;
    private boolean centerLabel = true;
    private int textColorOut = 0xFFA8A8A8;
    private int textColorCenter = 0xFF2A2A2A;
    private int dividerColor = 0xFFD5D5D5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private float textSize;
    private float itemHeight;

    /** Scroll distance in pixels; item k is centred when it equals k * itemHeight. */
    private float scroll;
    private int lastReportedIndex = -1;

    private final OverScroller scroller;
    private final GestureDetector gestures;
    private boolean settling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                settling = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scroll = clampScroll(scroll + distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int count = itemCount();
                if (count == 0) {
                    return false;
                }
                int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                int max = cyclic ? Integer.MAX_VALUE / 2 : (int) ((count - 1) * itemHeight);
                scroller.fling(0, Math.round(scroll), 0, (int) -velocityY, 0, 0, min, max);
                settling = false;
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
                snapTo(Math.round(scroll / itemHeight) + rows);
                return true;
            }
        });
        updateMetrics();
    }

    private void updateMetrics() {
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // some hosts report empty font metrics: the text size is the floor of a line's height
        itemHeight = Math.max(textSize, fm.descent - fm.ascent) * LINE_SPACING;
    }

    // ---- configuration -------------------------------------------------------------------------

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    /** Replaces the items; the current index is kept when still valid. */
    public void setAdapter(WheelAdapter<?> adapter) {
        int current = getCurrentItem();
        this.adapter = adapter;
        scroller.forceFinished(true);
        int count = itemCount();
        int index = count == 0 ? 0 : Math.min(Math.max(current, 0), count - 1);
        scroll = index * itemHeight;
        lastReportedIndex = index;
        requestLayout();
        invalidate();
    }

    /** Shows item {@code index} in the centre without telling the listener. */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        settling = false;
        int count = itemCount();
        if (count > 0) {
            index = Math.min(Math.max(index, 0), count - 1);
        } else {
            index = 0;
        }
        scroll = index * itemHeight;
        lastReportedIndex = index;
        invalidate();
    }

    /** The item nearest the centre. */
    public int getCurrentItem() {
        return indexForRow(Math.round(scroll / itemHeight));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        int index = getCurrentItem();
        scroll = index * itemHeight;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    /** True: the label is drawn once, after the centre row; false: after every item. */
    public void isCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        invalidate();
    }

    public void setTextColorOut(int color) {
        this.textColorOut = color;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        this.textColorCenter = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        this.dividerColor = color;
        invalidate();
    }

    /** Text size in pixels. */
    public void setTextSize(float size) {
        if (size > 0) {
            textSize = size;
            int index = getCurrentItem();
            updateMetrics();
            scroll = index * itemHeight;
            requestLayout();
            invalidate();
        }
    }

    // ---- model ---------------------------------------------------------------------------------

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** Item index shown on a row (rows are unbounded for cyclic wheels); 0 with no items. */
    private int indexForRow(int row) {
        int count = itemCount();
        if (count == 0) {
            return 0;
        }
        if (cyclic) {
            return Math.floorMod(row, count);
        }
        return Math.min(Math.max(row, 0), count - 1);
    }

    private String textOf(int index) {
        Object item = adapter.getItem(index);
        return item == null ? "" : item.toString();
    }

    private float clampScroll(float value) {
        if (cyclic) {
            return value;
        }
        int count = itemCount();
        float max = Math.max(0, count - 1) * itemHeight;
        return Math.min(Math.max(value, 0f), max);
    }

    private void snapTo(int row) {
        if (!cyclic) {
            row = Math.min(Math.max(row, 0), Math.max(0, itemCount() - 1));
        }
        int target = Math.round(row * itemHeight);
        scroller.forceFinished(true);
        scroller.startScroll(0, Math.round(scroll), 0, target - Math.round(scroll), 200);
        settling = true;
        postInvalidateOnAnimation();
    }

    private void settled() {
        settling = false;
        int count = itemCount();
        if (count == 0) {
            return;
        }
        int index = getCurrentItem();
        scroll = index * itemHeight; // keeps a cyclic wheel's scroll bounded
        invalidate();
        if (index != lastReportedIndex) {
            lastReportedIndex = index;
            if (listener != null) {
                listener.onItemSelected(index);
            }
        }
    }

    // ---- touch and animation -------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished()) {
            snapTo(Math.round(scroll / itemHeight));
        }
        return handled || action == MotionEvent.ACTION_UP;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scroll = clampScroll(scroller.getCurrY());
            postInvalidateOnAnimation();
            if (scroller.isFinished()) {
                finishMotion();
            }
        } else if (settling) {
            finishMotion();
        }
    }

    private void finishMotion() {
        if (settling) {
            settled();
        } else {
            snapTo(Math.round(scroll / itemHeight));
        }
    }

    // ---- measuring and drawing -----------------------------------------------------------------

    private String rowText(int index, boolean withLabel) {
        String text = textOf(index);
        if (withLabel && label != null && !centerLabel) {
            text = text + label;
        }
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        int count = itemCount();
        for (int i = 0; i < count; i++) {
            widest = Math.max(widest, textPaint.measureText(rowText(i, true)));
        }
        if (label != null && centerLabel) {
            widest += 2 * textPaint.measureText(label);
        }
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        int width = (int) Math.ceil(widest) + 2 * padding + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        dividerPaint.setColor(dividerColor);
        canvas.drawLine(0, top, getWidth(), top, dividerPaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, dividerPaint);

        int count = itemCount();
        if (count == 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        float rowPos = scroll / itemHeight;
        int half = VISIBLE_ITEMS / 2 + 1;
        int first = (int) Math.floor(rowPos) - half;
        int last = (int) Math.ceil(rowPos) + half;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        float available = getWidth() - 2 * getResources().getDisplayMetrics().density;

        for (int row = first; row <= last; row++) {
            if (!cyclic && (row < 0 || row >= count)) {
                continue;
            }
            int index = indexForRow(row);
            String text = rowText(index, true);
            float y = centerY + (row - rowPos) * itemHeight;
            float distance = Math.abs(row - rowPos);
            textPaint.setTextSize(textSize);
            float w = textPaint.measureText(text);
            if (w > available && w > 0) {
                textPaint.setTextSize(textSize * available / w);
            }
            int alpha = (int) (255 * Math.max(0.25f, 1f - distance / (half + 0.5f)));

            // outer colour everywhere, centre colour inside the band between the dividers
            textPaint.setColor(textColorOut);
            textPaint.setAlpha(Math.min(alpha, Color.alpha(textColorOut)));
            canvas.save();
            canvas.clipOutRect(0, top, getWidth(), bottom);
            canvas.drawText(text, centerX, y + baselineShift, textPaint);
            canvas.restore();

            canvas.save();
            canvas.clipRect(0, top, getWidth(), bottom);
            textPaint.setColor(textColorCenter);
            canvas.drawText(text, centerX, y + baselineShift, textPaint);
            canvas.restore();
        }

        if (label != null && centerLabel) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColorCenter);
            String centerText = rowText(getCurrentItem(), false);
            float x = centerX + textPaint.measureText(centerText) / 2f + textPaint.measureText(label) / 2f
                    + getResources().getDisplayMetrics().density * 2;
            canvas.drawText(label, x, centerY + baselineShift, textPaint);
        }
        textPaint.setTextSize(textSize);
    }
}
