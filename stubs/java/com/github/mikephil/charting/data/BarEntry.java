// Stand-in for com.github.mikephil.charting.data.BarEntry (MPAndroidChart, not served here): a
// stacked bar at x, one value per stack segment (bottom first).
package com.github.mikephil.charting.data;

public class BarEntry {
    private final float mX;
    private final float[] mYVals;

    public BarEntry(float x, float[] yVals) {
        mX = x;
        mYVals = yVals == null ? new float[0] : yVals.clone();
    }

    public float getX() {
        return mX;
    }

    public float[] getYVals() {
        return mYVals.clone();
    }

    /** The sum of the segments. */
    public float getY() {
        float lSum = 0f;
        for (float v : mYVals) {
            lSum += v;
        }
        return lSum;
    }
}
