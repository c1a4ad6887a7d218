// Stand-in for com.github.mikephil.charting.data.BarData (MPAndroidChart, not served here): the data
// sets of a bar chart. Bars are barWidth x units wide (0.85 of the room per x value).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarData {
    private final List<BarDataSet> mDataSets;
    private final float mBarWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        mDataSets = dataSets == null ? new ArrayList<BarDataSet>() : new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<BarDataSet> getDataSets() {
        return mDataSets;
    }

    public float getBarWidth() {
        return mBarWidth;
    }
}
