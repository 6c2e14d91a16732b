/*
 * Stand-in for Android-PickerView (com.contrarywind / com.bigkoo.pickerview, not served by any
 * registry): small, called members only.
 */
package com.contrarywind.listener;

/** Told when a WheelView comes to rest on a different item after the user moved it. */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
