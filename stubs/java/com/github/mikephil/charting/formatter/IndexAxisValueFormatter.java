// Stand-in for com.github.mikephil.charting.formatter.IndexAxisValueFormatter (MPAndroidChart, not
// served here): names x value x by labels[round(x)], "" outside the list.
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexAxisValueFormatter {
    private final List<String> mLabels;

    public IndexAxisValueFormatter(Collection<String> labels) {
        mLabels = new ArrayList<>(labels);
    }

    public String getFormattedValue(float value) {
        int lIndex = Math.round(value);
        if (lIndex < 0 || lIndex >= mLabels.size() || mLabels.get(lIndex) == null) {
            return "";
        }
        return mLabels.get(lIndex);
    }
}
