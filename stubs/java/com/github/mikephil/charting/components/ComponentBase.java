// Stand-in for MPAndroidChart's component base (com.github.mikephil.charting, not served here):
// what Description, Legend and XAxis share. Sizes are in dp; text sizes are kept between 6 and 24
// dp so labels stay readable.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mTextSizeDp = 10f;
    protected float mXOffsetDp = 5f;
    protected float mYOffsetDp = 5f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextSize(float sizeDp) {
        mTextSizeDp = Math.max(6f, Math.min(24f, sizeDp));
    }

    public float getTextSize() {
        return mTextSizeDp;
    }

    public void setXOffset(float dp) {
        mXOffsetDp = dp;
    }

    public float getXOffset() {
        return mXOffsetDp;
    }

    public void setYOffset(float dp) {
        mYOffsetDp = dp;
    }

    public float getYOffset() {
        return mYOffsetDp;
    }
}
