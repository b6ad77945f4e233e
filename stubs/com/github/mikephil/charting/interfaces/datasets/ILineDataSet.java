/* Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting, not on Maven Central): interfaces.datasets.ILineDataSet,
 * a line data set as the chart reads it for drawing. Own code written from its callers. */
package com.github.mikephil.charting.interfaces.datasets;

import java.util.List;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface ILineDataSet {
    List<Entry> getYVals();

    YAxis.AxisDependency getAxisDependency();

    int getColor();

    /** Colour of the circle at entry position i (colours repeat when fewer than entries). */
    int getCircleColor(int i);

    /** Sizes in dp. */
    float getLineWidth();

    float getCircleRadius();

    float getCircleHoleRadius();

    int getCircleHoleColor();

    boolean isDrawCircleHoleEnabled();

    boolean isDrawValuesEnabled();

    /** May be null: the chart then prints the value itself. */
    ValueFormatter getValueFormatter();
}
