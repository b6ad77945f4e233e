/* Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting, not on Maven Central): components.AxisBase,
 * lines, colours and a fixed min/max of an axis. Own code written from its callers. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase extends ComponentBase {
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private int mGridColor = Color.GRAY;
    private int mAxisLineColor = Color.GRAY;
    /** NaN: taken from the data. */
    private float mAxisMin = Float.NaN;
    private float mAxisMax = Float.NaN;

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }
    public void setGridColor(int color) { mGridColor = color; }
    public int getGridColor() { return mGridColor; }
    public void setAxisLineColor(int color) { mAxisLineColor = color; }
    public int getAxisLineColor() { return mAxisLineColor; }
    public void setAxisMinValue(float min) { mAxisMin = min; }
    public void setAxisMaxValue(float max) { mAxisMax = max; }

    /** The set minimum, or dataMin when none was set. */
    public float getAxisMinimum(float dataMin) { return Float.isNaN(mAxisMin) ? dataMin : mAxisMin; }

    /** The set maximum, or dataMax when none was set. */
    public float getAxisMaximum(float dataMax) { return Float.isNaN(mAxisMax) ? dataMax : mAxisMax; }
}
