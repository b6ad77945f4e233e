/*
 * Fill formatter that makes every line data set fill down to one fixed position, set once at
 * construction.
 */
package com.cmcc.custom;

import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/*自定义填充格式化类*/
public class MyFillFormatter implements FillFormatter {

	
	public MyFillFormatter(float fillpos){
		
		mFillPos = fillpos;
		
		
		
	}
	
	private float mFillPos = 0.f;
	@Override
	public float getFillLinePosition(ILineDataSet dataSet,
			LineDataProvider dataProvider) {
		
		// The same stored position is returned whatever data set or provider is passed.
		return mFillPos;
	}

}
