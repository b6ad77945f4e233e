/* Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting, not on Maven Central): data.Entry,
 * one value at an x index. Own code written from its callers. */
package com.github.mikephil.charting.data;

public class Entry {
    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() { return mVal; }
    public int getXIndex() { return mXIndex; }

    @Override
    public String toString() {
        return "Entry(x " + mXIndex + ", val " + mVal + ")";
    }
}
