/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry):
 * small, called members only.
 */
package com.bigkoo.pickerview.adapter;

import com.contrarywind.adapter.WheelAdapter;

/** The whole numbers min..max as wheel items, zero-padded to {@code digits} digits. */
public class NumericWheelAdapter implements WheelAdapter<String> {

    private final int min;
    private final int max;
    private final int digits;

    public NumericWheelAdapter(int min, int max) {
        this(min, max, 1);
    }

    public NumericWheelAdapter(int min, int max, int digits) {
        this.min = min;
        this.max = Math.max(min, max);
        this.digits = Math.max(1, digits);
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public String getItem(int index) {
        // An index out of range gives an empty string in this stub; the library's adapter gives 0.
        if (index < 0 || index >= getItemsCount()) {
            return "";
        }
        return String.format(java.util.Locale.ROOT, "%0" + digits + "d", min + index);
    }

    @Override
    public int indexOf(String item) {
        try {
            int value = Integer.parseInt(item.trim());
            return value < min || value > max ? -1 : value - min;
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
