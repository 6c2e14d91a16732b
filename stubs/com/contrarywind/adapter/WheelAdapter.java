/*
 * Stand-in for Android-PickerView (com.contrarywind / com.bigkoo.pickerview, not served by any
 * registry): small, called members only.
 */
package com.contrarywind.adapter;

/** Items of a WheelView. */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    /** Position of {@code item}, or -1. */
    int indexOf(T item);
}
