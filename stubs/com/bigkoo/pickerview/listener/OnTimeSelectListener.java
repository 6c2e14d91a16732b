/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry):
 * small, called members only.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Receives the chosen time when the user confirms a TimePickerView. */
public interface OnTimeSelectListener {
    /** {@code v} is the confirm button that was pressed. */
    void onTimeSelect(Date date, View v);
}
