/* Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting, not on Maven Central): components.YAxis,
 * label count and formatter of a y axis. Own code written from its callers. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency mSide;
    private YAxisValueFormatter mFormatter;
    private int mLabelCount = 6;
    private boolean mDrawTopYLabelEntry = true;

    public YAxis(AxisDependency side) { mSide = side; }

    public AxisDependency getAxisDependency() { return mSide; }
    public void setValueFormatter(YAxisValueFormatter f) { mFormatter = f; }
    public YAxisValueFormatter getValueFormatter() { return mFormatter; }

    /** The stand-in always spreads the labels evenly from min to max, so force has no effect. */
    public void setLabelCount(int count, boolean force) { mLabelCount = Math.max(2, count); }
    public int getLabelCount() { return mLabelCount; }

    /** No effect: evenly spread labels need no granularity. */
    public void setGranularityEnabled(boolean enabled) { }
    public void setDrawTopYLabelEntry(boolean enabled) { mDrawTopYLabelEntry = enabled; }
    public boolean isDrawTopYLabelEntryEnabled() { return mDrawTopYLabelEntry; }
}
