/*
 * Chart value formatter that labels each data point with its value truncated to a whole number.
 */
package com.cmcc.custom;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/*自定义数值显示的格式化类*/
public class MyCustumTextValueFormtter implements ValueFormatter {

	@Override
	public String getFormattedValue(float value, Entry entry, int dataSetIndex,
			ViewPortHandler viewPortHandler) {
		
		// The cast drops the fraction toward zero, so 3.9 shows "3" and -2.7 shows "-2".
		return ""+(int)value;
	}

}
