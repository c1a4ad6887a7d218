// Stand-in for com.github.mikephil.charting.data.BarDataSet (MPAndroidChart, not served here): the
// entries, one colour per stack index (repeated if there are fewer), and whether the segment
// values are drawn. Icons are never drawn here.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    private final List<BarEntry> mEntries;
    private int[] mColors = {Color.rgb(140, 234, 255)};
    private boolean mDrawValues = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries == null ? new ArrayList<BarEntry>() : new ArrayList<>(entries);
    }

    public List<BarEntry> getEntries() {
        return mEntries;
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
    }

    public void setDrawValues(boolean value) {
        mDrawValues = value;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
