package com.cmcc.custom;

import java.util.Calendar;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/*自定义X轴格式化类*/
public class MyCustomXAxisValueFormatter implements XAxisValueFormatter {

	private static final String[] WEEK_DAYS = {"周日","周一","周二","周三","周四","周五","周六"};
	
	private int mType;//1显示星期，2显示日期
	
	public MyCustomXAxisValueFormatter(int type){
		
		mType = type;
	}
	
	@Override
	public String getXValue(String original, int index,
			ViewPortHandler viewPortHandler) {//original是"MM-dd"形式的日期
		
		if(mType != 1)
			return original;
		
		// The label carries no year, so the date is taken in the current year, or in the year
		// before when that would lie in the future (a week that reaches back over New Year).
		// A label that is not "MM-dd" is shown unchanged.
		String[] md = original == null ? new String[0] : original.split("-");
		if(md.length != 2)
			return original;
		int month, day;
		try {
			month = Integer.parseInt(md[0].trim());
			day = Integer.parseInt(md[1].trim());
		} catch (NumberFormatException e) {
			return original;
		}
		if(month < 1 || month > 12 || day < 1 || day > 31)
			return original;
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(now.get(Calendar.YEAR), month - 1, day);
		if(c.after(now)){
			c.clear();
			c.set(now.get(Calendar.YEAR) - 1, month - 1, day);
		}
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
		return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

}
