/* Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting, not on Maven Central): data.LineDataSet,
 * the entries of one line and how they are drawn. Own code written from its callers. Sizes are in dp. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Holds the entries of one line and how the stub chart draws them. Unlike the library, the label
 * is dropped because no legend is drawn, and the fill alpha is ignored because no filled area is
 * drawn.
 */
public class LineDataSet implements ILineDataSet {
    private List<Entry> mYVals;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private int mColor = Color.rgb(64, 160, 220);
    private int[] mCircleColors;
    private float mLineWidth = 1f;
    private float mCircleRadius = 4f;
    private float mCircleHoleRadius = 2f;
    private int mCircleHoleColor = Color.WHITE;
    private boolean mDrawCircleHole = true;
    private boolean mDrawValues = true;
    private ValueFormatter mValueFormatter;

    /** The stand-in chart draws no legend, so the label is not kept. */
    public LineDataSet(List<Entry> yVals, String label) {
        mYVals = yVals == null ? new ArrayList<Entry>() : yVals;
    }

    public void setYVals(List<Entry> yVals) { mYVals = yVals == null ? new ArrayList<Entry>() : yVals; }
    @Override public List<Entry> getYVals() { return mYVals; }

    public void setAxisDependency(YAxis.AxisDependency dependency) { mAxisDependency = dependency; }
    @Override public YAxis.AxisDependency getAxisDependency() { return mAxisDependency; }

    public void setColor(int color) { mColor = color; }
    @Override public int getColor() { return mColor; }

    public void setCircleColors(int[] colors) { mCircleColors = colors == null ? null : colors.clone(); }

    public void setCircleColors(List<Integer> colors) {
        if (colors == null) {
            mCircleColors = null;
            return;
        }
        mCircleColors = new int[colors.size()];
        for (int i = 0; i < mCircleColors.length; i++) mCircleColors[i] = colors.get(i);
    }

    /** Without circle colours the circles take the line colour. */
    @Override
    public int getCircleColor(int i) {
        if (mCircleColors == null || mCircleColors.length == 0) return mColor;
        return mCircleColors[i % mCircleColors.length];
    }

    public void setLineWidth(float widthDp) { mLineWidth = widthDp; }
    @Override public float getLineWidth() { return mLineWidth; }
    public void setCircleRadius(float radiusDp) { mCircleRadius = radiusDp; }
    @Override public float getCircleRadius() { return mCircleRadius; }
    public void setCircleHoleRadius(float radiusDp) { mCircleHoleRadius = radiusDp; }
    @Override public float getCircleHoleRadius() { return mCircleHoleRadius; }
    public void setCircleColorHole(int color) { mCircleHoleColor = color; }
    @Override public int getCircleHoleColor() { return mCircleHoleColor; }
    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }
    @Override public boolean isDrawCircleHoleEnabled() { return mDrawCircleHole; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    @Override public boolean isDrawValuesEnabled() { return mDrawValues; }
    public void setValueFormatter(ValueFormatter f) { mValueFormatter = f; }
    @Override public ValueFormatter getValueFormatter() { return mValueFormatter; }

    /** No effect: the stand-in chart draws no filled area. */
    public void setFillAlpha(int alpha) { }
}
