/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry):
 * small, called members only.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/** Settings collected by a TimePickerBuilder and read by the TimePickerView it builds. */
public class PickerOptions {

    public Context context;
    public OnTimeSelectListener timeSelectListener;

    /** Year, month, day, hours, minutes, seconds: which wheels are shown. */
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    /** Labels for the six fields, in the order of {@link #type}; null entries mean none. */
    public String[] labels = new String[6];
    public boolean isCenterLabel = true;
    public boolean cyclic;

    public String textContentCancel = "Cancel";
    public String textContentConfirm = "OK";
    public String textContentTitle = "";

    public Integer textColorOut;
    public Integer textColorCenter;
    public Integer textColorConfirm;

    public boolean isDialog;
    public boolean cancelable = true;
    public boolean darkMode;
}
