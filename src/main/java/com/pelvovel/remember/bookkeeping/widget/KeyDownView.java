/*
 * A FrameLayout with only the two standard constructors, so it can be inflated from layout XML or
 * built in code, and nothing of its parent's behaviour is overridden.
 */
package com.pelvovel.remember.bookkeeping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * Root view of the older menu window (window_bookkeeping_menu). Nothing in the code reads more of
 * it than that it is a view group.
 */
public class KeyDownView extends FrameLayout {

    public KeyDownView(Context context) {
        super(context);
    }

    public KeyDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
