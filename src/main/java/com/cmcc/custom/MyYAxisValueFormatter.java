/*
 * Y-axis label formatter that writes each tick value with digit grouping and one decimal, followed
 * by " $".
 */
package com.cmcc.custom;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/*自定义Y轴格式化类*/
public class MyYAxisValueFormatter implements YAxisValueFormatter {

	private DecimalFormat mFormat;//格式化器
	
	
	public MyYAxisValueFormatter(){
		
		// With the default locale's separators, 1234.56 is formatted as "1,234.6", and a label
		// then reads "1,234.6 $".
		mFormat = new DecimalFormat("###,###,###,##0.0");//定义格式化风格
	}
	
	
	
	@Override
	public String getFormattedValue(float value, YAxis yAxis) {//value是刻度值
		
		return mFormat.format(value)+" $";
	}

}
