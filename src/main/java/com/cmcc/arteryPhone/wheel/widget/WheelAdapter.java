package com.cmcc.arteryPhone.wheel.widget;

/**
 * Items a WheelView shows, addressed by a zero-based index.
 */
public interface WheelAdapter {
	int getItemsCount();

	/** The text of the item, or null when the index is out of range. */
	String getItem(int index);
}
