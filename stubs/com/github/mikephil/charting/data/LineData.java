/* Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting, not on Maven Central): data.LineData,
 * the x labels and the data sets of a line chart. Own code written from its callers. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineData {
    private List<String> mXVals;
    private final List<ILineDataSet> mDataSets;
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = 9f;

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
        mDataSets = dataSets == null ? new ArrayList<ILineDataSet>() : dataSets;
    }

    public void setXVals(List<String> xVals) { mXVals = xVals == null ? new ArrayList<String>() : xVals; }
    public List<String> getXVals() { return mXVals; }
    public List<ILineDataSet> getDataSets() { return mDataSets; }
    public int getDataSetCount() { return mDataSets.size(); }
    public ILineDataSet getDataSetByIndex(int index) { return mDataSets.get(index); }

    /** Entries of all data sets together. */
    public int getYValCount() {
        int n = 0;
        for (ILineDataSet set : mDataSets) n += set.getYVals().size();
        return n;
    }

    public void setValueTextColor(int color) { mValueTextColor = color; }
    public int getValueTextColor() { return mValueTextColor; }
    /** In dp. */
    public void setValueTextSize(float sizeDp) { mValueTextSize = sizeDp; }
    public float getValueTextSize() { return mValueTextSize; }
}
