// Stand-in for com.github.mikephil.charting.components.XAxis (MPAndroidChart, not served here).
// Written from its caller (TotalAuditCharts): label text size, on/off, how many labels at most,
// above or below the bars, and the formatter that names each x value.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public class XAxis extends ComponentBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private boolean mDrawLabels = true;
    private int mLabelCount = 0;
    private XAxisPosition mPosition = XAxisPosition.TOP;
    private IndexAxisValueFormatter mFormatter;

    public void setDrawLabels(boolean value) {
        mDrawLabels = value;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    /** At most this many labels are drawn (0: one per bar). */
    public void setLabelCount(int count) {
        mLabelCount = Math.max(0, count);
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    /** The label for an x value: the formatter's, or the number itself without one. */
    public String getFormattedLabel(float x) {
        if (mFormatter != null) {
            return mFormatter.getFormattedValue(x);
        }
        return x == Math.round(x) ? String.valueOf(Math.round(x)) : String.valueOf(x);
    }
}
