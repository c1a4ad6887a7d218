// Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart, not served here).
// Written from its caller (TotalAuditCharts): placement, orientation, custom entries and spacing.
// BarChart draws the custom entries (a form in the entry's colour, then the label).
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    public enum LegendForm { NONE, SQUARE, CIRCLE, LINE }

    private LegendVerticalAlignment mVertical = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment mHorizontal = LegendHorizontalAlignment.LEFT;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private boolean mDrawInside;
    private float mYEntrySpaceDp;
    private List<LegendEntry> mEntries = new ArrayList<>();

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        mVertical = value;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return mVertical;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        mHorizontal = value;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return mHorizontal;
    }

    public void setOrientation(LegendOrientation value) {
        mOrientation = value;
    }

    public LegendOrientation getOrientation() {
        return mOrientation;
    }

    /** false: the legend gets its own strip and the bars are drawn beside it; true: over the bars. */
    public void setDrawInside(boolean value) {
        mDrawInside = value;
    }

    public boolean isDrawInsideEnabled() {
        return mDrawInside;
    }

    public void setCustom(List<LegendEntry> entries) {
        mEntries = new ArrayList<>(entries);
    }

    public List<LegendEntry> getEntries() {
        return mEntries;
    }

    /** Extra space in dp between rows of a vertical legend. */
    public void setYEntrySpace(float dp) {
        mYEntrySpaceDp = dp;
    }

    public float getYEntrySpace() {
        return mYEntrySpaceDp;
    }
}
