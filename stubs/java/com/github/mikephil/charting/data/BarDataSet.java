// Stand-in for com.github.mikephil.charting.data.BarDataSet (MPAndroidChart, not served here): the
// entries, a label, one colour per stack index (repeated if there are fewer), and whether the
// segment values are drawn. Icons are never drawn here.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    private final List<BarEntry> mEntries;
    private final String mLabel;
    private int[] mColors = {Color.rgb(140, 234, 255)};
    private boolean mDrawValues = true;
    private boolean mDrawIcons = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries == null ? new ArrayList<BarEntry>() : new ArrayList<>(entries);
        mLabel = label;
    }

    public List<BarEntry> getEntries() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) {
            mColors = colors.clone();
        }
    }

    /** The colour of stack segment index. */
    public int getColor(int index) {
        return mColors[index % mColors.length];
    }

    public void setDrawIcons(boolean value) {
        mDrawIcons = value;
    }

    public boolean isDrawIconsEnabled() {
        return mDrawIcons;
    }

    public void setDrawValues(boolean value) {
        mDrawValues = value;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
