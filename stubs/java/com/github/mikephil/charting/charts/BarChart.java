// Stand-in for com.github.mikephil.charting.charts.BarChart (MPAndroidChart, not served here).
// Written from its caller (TotalAuditCharts, inflated from a layout by full class name): a plain
// View that draws what it is given: stacked bars (segment colours from the data set by stack index,
// segment values inside the segments), x labels from the XAxis formatter, a few y values with grid
// lines, and the legend's custom entries. setData redraws; clear empties it. No touch, zoom or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Unlike the MPAndroidChart BarChart, which is a ViewGroup with touch, zoom, highlighting and
 * animation, this stub is a plain View with none of these, and it has no y axis objects to set up.
 */
public class BarChart extends View {
    /**
     * The y values are fixed here at four steps, so five values from the lowest to the highest
     * stack sum, where the real chart takes its y labels from its axis settings.
     */
    private static final int Y_TICKS = 4;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLine = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData mData;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lLeft = getPaddingLeft() + dp(4);
        float lTop = getPaddingTop() + dp(4);
        float lRight = getWidth() - getPaddingRight() - dp(4);
        float lBottom = getHeight() - getPaddingBottom() - dp(4);

        // Legend strip (unless drawn inside the bar area).
        List<LegendEntry> lEntries = mLegend.getEntries();
        // Only the custom entries set through Legend.setCustom are drawn; unlike the real Legend,
        // which builds entries from the data sets when no custom list is given, an empty list here
        // means no legend at all.
        boolean lLegend = mLegend.isEnabled() && !lEntries.isEmpty();
        float lLegendH = lLegend ? legendHeight() : 0f;
        float lLegendTop;
        if (!lLegend || mLegend.isDrawInsideEnabled()
                || mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.CENTER) {
            lLegendTop = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM
                    ? lBottom - lLegendH - dp(mLegend.getYOffset())
                    : mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                    ? lTop + dp(mLegend.getYOffset()) : (lTop + lBottom - lLegendH) / 2f;
        } else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
            lLegendTop = lBottom - lLegendH - dp(mLegend.getYOffset());
            lBottom = lLegendTop - dp(4);
        } else {
            lLegendTop = lTop + dp(mLegend.getYOffset());
            lTop = lLegendTop + lLegendH + dp(4);
        }

        boolean lHasBars = false;
        if (mData != null) {
            for (BarDataSet set : mData.getDataSets()) {
                lHasBars |= !set.getEntries().isEmpty();
            }
        }
        if (lHasBars) {
            drawBars(canvas, lLeft, lTop, lRight, lBottom);
        }
        if (lLegend) {
            drawLegend(canvas, lEntries, lLeft, lRight, lLegendTop);
        }
    }

    private void drawBars(Canvas canvas, float left, float top, float right, float bottom) {
        // Value range: positive segments stack up from 0, negative ones down from 0.
        float lXMin = Float.MAX_VALUE, lXMax = -Float.MAX_VALUE, lYMin = 0f, lYMax = 0f;
        for (BarDataSet set : mData.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                lXMin = Math.min(lXMin, e.getX());
                lXMax = Math.max(lXMax, e.getX());
                float lPos = 0f, lNeg = 0f;
                for (float v : e.getYVals()) {
                    if (v >= 0) lPos += v; else lNeg += v;
                }
                lYMax = Math.max(lYMax, lPos);
                lYMin = Math.min(lYMin, lNeg);
            }
        }
        if (lYMax - lYMin <= 0f) {
            lYMax = 1f;
        }
        lXMin -= 0.5f;
        lXMax += 0.5f;

        // Room for the x labels and the y values.
        boolean lXLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        mText.setTextSize(dp(mXAxis.getTextSize()));
        float lXLabelH = lXLabels ? mText.getFontSpacing() + dp(mXAxis.getYOffset()) : 0f;
        if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            bottom -= lXLabelH;
        } else {
            top += lXLabelH;
        }
        // The y value text is always 10 dp, dark grey, with light grey grid lines, and none of
        // this can be changed here.
        mText.setTextSize(dp(10));
        top += mText.getTextSize() / 2f; // room for the top y value's text
        float lGutter = 0f;
        for (int i = 0; i <= Y_TICKS; i++) {
            lGutter = Math.max(lGutter, mText.measureText(format(lYMin + (lYMax - lYMin) * i / Y_TICKS)));
        }
        left += lGutter + dp(4);
        if (right <= left || bottom <= top) {
            return;
        }
        float lYScale = (bottom - top) / (lYMax - lYMin);
        float lXScale = (right - left) / (lXMax - lXMin);

        // Y values with light grid lines.
        mText.setColor(Color.DKGRAY);
        mText.setTextAlign(Paint.Align.RIGHT);
        mLine.setColor(Color.LTGRAY);
        mLine.setStrokeWidth(dp(0.5f));
        for (int i = 0; i <= Y_TICKS; i++) {
            float lValue = lYMin + (lYMax - lYMin) * i / Y_TICKS;
            float lY = bottom - (lValue - lYMin) * lYScale;
            canvas.drawLine(left, lY, right, lY, mLine);
            canvas.drawText(format(lValue), left - dp(4), lY + mText.getTextSize() / 3f, mText);
        }

        float lHalfBar = mData.getBarWidth() * lXScale / 2f;
        float lZeroY = bottom + lYMin * lYScale;
        for (BarDataSet set : mData.getDataSets()) {
            int lCount = set.getEntries().size();
            int lMaxLabels = mXAxis.getLabelCount() > 0 ? mXAxis.getLabelCount() : lCount;
            int lStep = Math.max(1, (lCount + lMaxLabels - 1) / Math.max(1, lMaxLabels));
            for (int n = 0; n < lCount; n++) {
                BarEntry e = set.getEntries().get(n);
                float lCx = left + (e.getX() - lXMin) * lXScale;
                float lPos = 0f, lNeg = 0f;
                float[] lVals = e.getYVals();
                for (int i = 0; i < lVals.length; i++) {
                    float lFrom = lVals[i] >= 0 ? lPos : lNeg;
                    float lTo = lFrom + lVals[i];
                    if (lVals[i] >= 0) lPos = lTo; else lNeg = lTo;
                    float lY1 = lZeroY - lFrom * lYScale;
                    float lY2 = lZeroY - lTo * lYScale;
                    int lColor = set.getColor(i);
                    mFill.setColor(lColor);
                    // Each segment is a plain filled rectangle in its stack colour, with no
                    // borders, shadows or rounded corners.
                    canvas.drawRect(lCx - lHalfBar, Math.min(lY1, lY2), lCx + lHalfBar, Math.max(lY1, lY2), mFill);
                    if (set.isDrawValuesEnabled() && lVals[i] != 0f) {
                        // The value sits inside its segment when it fits, in a colour that shows on it.
                        mText.setTextSize(dp(9));
                        mText.setTextAlign(Paint.Align.CENTER);
                        String lText = format(lVals[i]);
                        if (Math.abs(lY1 - lY2) >= mText.getTextSize() && mText.measureText(lText) <= 2 * lHalfBar) {
                            mText.setColor(isDark(lColor) ? Color.WHITE : Color.BLACK);
                            canvas.drawText(lText, lCx, (lY1 + lY2) / 2f + mText.getTextSize() / 3f, mText);
                        }
                    }
                }
                // x labels are taken from whichever data set is being drawn, so with several data
                // sets the same x can be labelled more than once.
                if (lXLabels && n % lStep == 0) {
                    drawXLabel(canvas, mXAxis.getFormattedLabel(e.getX()), lCx, lXScale * lStep,
                            mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom : top);
                }
            }
        }
        mLine.setColor(Color.GRAY);
        mLine.setStrokeWidth(dp(1));
        canvas.drawLine(left, lZeroY, right, lZeroY, mLine);
    }

    private void drawXLabel(Canvas canvas, String label, float cx, float room, float edgeY) {
        mText.setTextSize(dp(mXAxis.getTextSize()));
        mText.setTextAlign(Paint.Align.CENTER);
        mText.setColor(Color.DKGRAY);
        int lFit = mText.breakText(label, true, Math.max(room - dp(2), 0f), null);
        if (lFit < label.length()) {
            label = lFit > 1 ? label.substring(0, lFit - 1) + "\u2026" : "";
        }
        float lY = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                ? edgeY + dp(mXAxis.getYOffset()) + mText.getTextSize()
                : edgeY - dp(mXAxis.getYOffset());
        canvas.drawText(label, cx, lY, mText);
    }

    private float legendHeight() {
        mText.setTextSize(dp(mLegend.getTextSize()));
        float lRow = mText.getFontSpacing();
        for (LegendEntry e : mLegend.getEntries()) {
            lRow = Math.max(lRow, dp(e.formSize));
        }
        if (mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
            int n = mLegend.getEntries().size();
            return n * lRow + (n - 1) * dp(mLegend.getYEntrySpace());
        }
        return lRow;
    }

    private void drawLegend(Canvas canvas, List<LegendEntry> entries, float left, float right, float top) {
        mText.setTextSize(dp(mLegend.getTextSize()));
        mText.setTextAlign(Paint.Align.LEFT);
        mText.setColor(Color.BLACK);
        boolean lVertical = mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float lGap = dp(4), lItemGap = dp(12);
        float[] lWidths = new float[entries.size()];
        float lTotal = 0f, lWidest = 0f, lRowH = mText.getFontSpacing();
        for (int i = 0; i < entries.size(); i++) {
            LegendEntry e = entries.get(i);
            lWidths[i] = (e.form == Legend.LegendForm.NONE ? 0f : dp(e.formSize) + lGap)
                    + mText.measureText(e.label == null ? "" : e.label);
            lTotal += lWidths[i] + (i > 0 ? lItemGap : 0f);
            lWidest = Math.max(lWidest, lWidths[i]);
            lRowH = Math.max(lRowH, dp(e.formSize));
        }
        float lBlock = lVertical ? lWidest : lTotal;
        float lX = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT
                ? left + dp(mLegend.getXOffset())
                : mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT
                ? right - lBlock - dp(mLegend.getXOffset()) : (left + right - lBlock) / 2f;
        float lY = top;
        for (int i = 0; i < entries.size(); i++) {
            LegendEntry e = entries.get(i);
            float lCy = lY + lRowH / 2f;
            float lSize = dp(e.formSize);
            float lFx = lX;
            mFill.setColor(e.formColor);
            if (e.form == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(lFx + lSize / 2f, lCy, lSize / 2f, mFill);
            } else if (e.form == Legend.LegendForm.LINE) {
                mLine.setColor(e.formColor);
                mLine.setStrokeWidth(dp(e.formLineWidth));
                mLine.setPathEffect(e.formLineDashEffect);
                canvas.drawLine(lFx, lCy, lFx + lSize, lCy, mLine);
                mLine.setPathEffect(null);
            } else if (e.form != Legend.LegendForm.NONE) {
                canvas.drawRect(lFx, lCy - lSize / 2f, lFx + lSize, lCy + lSize / 2f, mFill);
            }
            float lTx = e.form == Legend.LegendForm.NONE ? lFx : lFx + lSize + lGap;
            canvas.drawText(e.label == null ? "" : e.label, lTx, lCy + mText.getTextSize() / 3f, mText);
            if (lVertical) {
                lY += lRowH + dp(mLegend.getYEntrySpace());
            } else {
                lX += lWidths[i] + lItemGap;
            }
        }
    }

    private static boolean isDark(int color) {
        return Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 128000;
    }

    private static String format(float value) {
        if (value == Math.round(value)) {
            return String.valueOf(Math.round(value));
        }
        return String.format(java.util.Locale.US, "%.1f", value);
    }
}
