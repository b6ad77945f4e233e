package com.cmcc.arteryPhone.wheel.widget;

/**
 * The whole numbers from min to max, both included: index 0 is min.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private final int mMin;
	private final int mMax;

	public NumericWheelAdapter(int min, int max) {
		mMin = min;
		mMax = max;
	}

	@Override
	public int getItemsCount() {
		return mMax - mMin + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return Integer.toString(mMin + index);
	}
}
