/* Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting, not on Maven Central): charts.LineChart.
 * Own code written from its callers; only the members the app calls. A View that draws its LineData as lines
 * with a circle at each entry (circle colour per entry), the left/right y axes and the x axis with labels made
 * through the XAxisValueFormatter, within the axes' min/max; without data it shows the no-data text. It neither
 * scrolls nor zooms: the touch settings are accepted and have no effect. */
package com.github.mikephil.charting.charts;

import java.text.DecimalFormat;
import java.util.List;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Lays out and paints the chart anew on each onDraw. The content rectangle is cut from the view by
 * the widths of the y labels and the height of the x labels, then the grid, axes, lines, circles
 * and values are drawn into it from the ranges that notifyDataSetChanged cached.
 */
public class LineChart extends View implements LineDataProvider {

    private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("0.#");

    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPort = new ViewPortHandler();

    private String mDescription = "";
    private int mDescriptionColor = Color.BLACK;
    private String mNoDataText = "No chart data available.";
    private String mNoDataTextDescription;
    private boolean mDrawGridBackground;
    private float mExtraBottomOffset;
    /** Share of the entries drawn, 0..1; animateX raises it over time. */
    private float mPhaseX = 1f;

    /** Ranges of the data, computed by notifyDataSetChanged. */
    private float mXMax;
    private float mYMin;
    private float mYMax;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mFillPaint.setStyle(Paint.Style.FILL);
    }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
    }

    public LineData getData() { return mData; }

    @Override
    public LineData getLineData() { return mData; }

    /** Takes the ranges from the data again; call it after changing the data in place. */
    public void notifyDataSetChanged() {
        mXMax = 0f;
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        if (mData == null) return;
        mXMax = Math.max(0, mData.getXVals().size() - 1);
        for (ILineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                mXMax = Math.max(mXMax, e.getXIndex());
                mYMin = Math.min(mYMin, e.getVal());
                mYMax = Math.max(mYMax, e.getVal());
            }
        }
        if (mYMin > mYMax) {
            mYMin = 0f;
            mYMax = 1f;
        } else if (mYMin == mYMax) {
            mYMin -= 1f;
            mYMax += 1f;
        }
    }

    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public Legend getLegend() { return mLegend; }

    public void setDescription(String desc) { mDescription = desc; }
    public void setDescriptionColor(int color) { mDescriptionColor = color; }
    public void setNoDataText(String text) { mNoDataText = text; }
    public void setNoDataTextDescription(String text) { mNoDataTextDescription = text; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    /** In dp. */
    public void setExtraBottomOffset(float offsetDp) { mExtraBottomOffset = offsetDp; }

    // Touch settings: no effect, the stand-in neither scrolls, zooms nor highlights.
    public void setTouchEnabled(boolean enabled) { }
    public void setDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setScaleYEnabled(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }
    public void setHighlightPerDragEnabled(boolean enabled) { }
    public void setDragDecelerationFrictionCoef(float coef) { }

    /** Reveals the entries from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                mPhaseX = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        mPhaseX = 0f;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        if (mData == null || mData.getYValCount() == 0) {
            drawNoData(canvas, dp);
            return;
        }
        String[] leftLabels = yLabels(mAxisLeft);
        String[] rightLabels = yLabels(mAxisRight);
        RectF c = mViewPort.getContentRect();
        applyText(mXAxis, dp);
        // TOP_INSIDE is laid out like TOP, and BOTTOM, BOTTOM_INSIDE and BOTH_SIDED all put the
        // labels below the content; the library draws the inside positions' labels within the
        // content and BOTH_SIDED labels on both edges.
        boolean xOnTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP
                || mXAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
        float xBand = mXAxis.isEnabled()
                ? mTextPaint.descent() - mTextPaint.ascent() + mXAxis.getYOffset() * dp : 0f;
        c.set(10 * dp + labelsWidth(mAxisLeft, leftLabels, dp),
                15 * dp + (xOnTop ? xBand : 0f),
                getWidth() - 10 * dp - labelsWidth(mAxisRight, rightLabels, dp),
                getHeight() - 10 * dp - (xOnTop ? 0f : xBand) - mExtraBottomOffset * dp);

        if (mDrawGridBackground) {
            mFillPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, mFillPaint);
        }
        drawYAxis(canvas, mAxisLeft, leftLabels, dp);
        drawYAxis(canvas, mAxisRight, rightLabels, dp);
        drawXAxis(canvas, xOnTop, dp);
        List<ILineDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            drawDataSet(canvas, sets.get(i), i, dp);
        }
        if (mDescription != null && mDescription.length() > 0) {
            mTextPaint.setTypeface(null);
            mTextPaint.setTextSize(9 * dp);
            mTextPaint.setColor(mDescriptionColor);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - 10 * dp, getHeight() - 10 * dp, mTextPaint);
        }
    }

    private void drawNoData(Canvas canvas, float dp) {
        mTextPaint.setTypeface(null);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.rgb(250, 190, 50));
        mTextPaint.setTextSize(12 * dp);
        float y = getHeight() / 2f;
        if (mNoDataText != null && mNoDataText.length() > 0) {
            canvas.drawText(mNoDataText, getWidth() / 2f, y, mTextPaint);
            y += mTextPaint.getFontSpacing();
        }
        if (mNoDataTextDescription != null && mNoDataTextDescription.length() > 0) {
            canvas.drawText(mNoDataTextDescription, getWidth() / 2f, y, mTextPaint);
        }
    }

    private void applyText(ComponentBase component, float dp) {
        mTextPaint.setTypeface(component.getTypeface());
        mTextPaint.setTextSize(component.getTextSize() * dp);
        mTextPaint.setColor(component.getTextColor());
    }

    /**
     * The y range is the bare data minimum and maximum, so the highest and lowest points touch the
     * content edges; the library by default pads a y axis by a share of the range above and below.
     */
    private float yMin(YAxis axis) { return axis.getAxisMinimum(mYMin); }

    private float yMax(YAxis axis) { return axis.getAxisMaximum(mYMax); }

    private float xMin() { return mXAxis.getAxisMinimum(0f); }

    private float xMax() { return mXAxis.getAxisMaximum(mXMax); }

    private float yToPixel(YAxis axis, float val) {
        RectF c = mViewPort.getContentRect();
        float range = yMax(axis) - yMin(axis);
        if (range == 0f) range = 1f;
        return c.bottom - (val - yMin(axis)) / range * c.height();
    }

    private float xToPixel(float xIndex) {
        RectF c = mViewPort.getContentRect();
        float range = xMax() - xMin();
        if (range == 0f) range = 1f;
        return c.left + (xIndex - xMin()) / range * c.width();
    }

    /** Value of y label k of the axis: labels are spread evenly from min to max. */
    private float yLabelValue(YAxis axis, int k) {
        // Labels sit at even steps whatever force was passed: for example, min 0, max 10 and six
        // labels give 0, 2, 4, 6, 8 and 10; the library rounds the step to a readable interval
        // unless the count is forced.
        return yMin(axis) + k * (yMax(axis) - yMin(axis)) / (axis.getLabelCount() - 1);
    }

    /** Texts of the y labels, bottom to top; null for an axis that is off. */
    private String[] yLabels(YAxis axis) {
        if (!axis.isEnabled()) return null;
        int n = axis.getLabelCount();
        if (!axis.isDrawTopYLabelEntryEnabled()) n--;
        String[] labels = new String[n];
        for (int k = 0; k < n; k++) {
            float v = yLabelValue(axis, k);
            labels[k] = axis.getValueFormatter() != null
                    ? axis.getValueFormatter().getFormattedValue(v, axis) : DEFAULT_FORMAT.format(v);
        }
        return labels;
    }

    private float labelsWidth(YAxis axis, String[] labels, float dp) {
        if (labels == null) return 0f;
        applyText(axis, dp);
        float w = 0f;
        for (String s : labels) w = Math.max(w, mTextPaint.measureText(s));
        return w + 10 * dp;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, String[] labels, float dp) {
        if (labels == null) return;
        RectF c = mViewPort.getContentRect();
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        mLinePaint.setStrokeWidth(dp);
        if (axis.isDrawGridLinesEnabled()) {
            mLinePaint.setColor(axis.getGridColor());
            for (int k = 0; k < axis.getLabelCount(); k++) {
                float y = yToPixel(axis, yLabelValue(axis, k));
                canvas.drawLine(c.left, y, c.right, y, mLinePaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(axis.getAxisLineColor());
            float x = left ? c.left : c.right;
            canvas.drawLine(x, c.top, x, c.bottom, mLinePaint);
        }
        applyText(axis, dp);
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? c.left - 5 * dp : c.right + 5 * dp;
        float centre = -(mTextPaint.ascent() + mTextPaint.descent()) / 2f;
        for (int k = 0; k < labels.length; k++) {
            canvas.drawText(labels[k], x, yToPixel(axis, yLabelValue(axis, k)) + centre, mTextPaint);
        }
    }

    private void drawXAxis(Canvas canvas, boolean onTop, float dp) {
        if (!mXAxis.isEnabled()) return;
        RectF c = mViewPort.getContentRect();
        float axisY = onTop ? c.top : c.bottom;
        mLinePaint.setStrokeWidth(dp);
        if (mXAxis.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(c.left, axisY, c.right, axisY, mLinePaint);
        }
        List<String> xVals = mData.getXVals();
        int first = Math.max(0, (int) Math.ceil(xMin()));
        int last = Math.min(xVals.size() - 1, (int) Math.floor(xMax()));
        String[] labels = new String[Math.max(0, last - first + 1)];
        applyText(mXAxis, dp);
        float widest = 0f;
        for (int i = first; i <= last; i++) {
            String s = xVals.get(i);
            if (mXAxis.getValueFormatter() != null) {
                s = mXAxis.getValueFormatter().getXValue(s, i, mViewPort);
            }
            labels[i - first] = s == null ? "" : s;
            widest = Math.max(widest, mTextPaint.measureText(labels[i - first]));
        }
        int skip = mXAxis.getLabelsToSkip();
        if (skip < 0) {
            float perIndex = Math.abs(xToPixel(1f) - xToPixel(0f));
            skip = perIndex <= 0f ? 0 : Math.max(0, (int) Math.ceil((widest + 4 * dp) / perIndex) - 1);
        }
        float baseline = onTop ? c.top - mXAxis.getYOffset() * dp - mTextPaint.descent()
                : c.bottom + mXAxis.getYOffset() * dp - mTextPaint.ascent();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = first; i <= last; i += skip + 1) {
            float x = xToPixel(i);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mLinePaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(x, c.top, x, c.bottom, mLinePaint);
            }
            String s = labels[i - first];
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                float half = mTextPaint.measureText(s) / 2f;
                x = Math.max(half, Math.min(getWidth() - half, x));
            }
            canvas.drawText(s, x, baseline, mTextPaint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, int index, float dp) {
        YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
        List<Entry> entries = set.getYVals();
        int shown = (int) Math.ceil(entries.size() * mPhaseX);
        if (shown == 0) return;
        Path path = new Path();
        for (int i = 0; i < shown; i++) {
            Entry e = entries.get(i);
            float x = xToPixel(e.getXIndex());
            float y = yToPixel(axis, e.getVal());
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        mLinePaint.setColor(set.getColor());
        mLinePaint.setStrokeWidth(set.getLineWidth() * dp);
        canvas.drawPath(path, mLinePaint);

        float radius = set.getCircleRadius() * dp;
        mTextPaint.setTypeface(null);
        mTextPaint.setTextSize(mData.getValueTextSize() * dp);
        mTextPaint.setColor(mData.getValueTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < shown; i++) {
            Entry e = entries.get(i);
            float x = xToPixel(e.getXIndex());
            float y = yToPixel(axis, e.getVal());
            mFillPaint.setColor(set.getCircleColor(i));
            canvas.drawCircle(x, y, radius, mFillPaint);
            if (set.isDrawCircleHoleEnabled() && set.getCircleHoleRadius() < set.getCircleRadius()) {
                mFillPaint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(x, y, set.getCircleHoleRadius() * dp, mFillPaint);
            }
            if (set.isDrawValuesEnabled()) {
                String text = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(e.getVal(), e, index, mViewPort)
                        : DEFAULT_FORMAT.format(e.getVal());
                canvas.drawText(text, x, y - radius - 4 * dp, mTextPaint);
            }
        }
    }
}
