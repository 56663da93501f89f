package com.landalia.adapter;

import android.content.Context;

/**
 * The numbers minValue..maxValue of a date wheel (year, month, day, hour or minute); values below
 * 10 are shown with a leading zero.
 */
public class DateNumericAdapter {
    private final Context context;
    private final int minValue;
    private final int maxValue;

    public DateNumericAdapter(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    /** the text of item index, null outside the range */
    public String getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
