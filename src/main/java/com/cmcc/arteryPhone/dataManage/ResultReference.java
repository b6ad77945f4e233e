/*
 * Turns one measurement record into status codes, display levels and chart fill colours, and turns
 * per-test level arrays into matching colour arrays. update(ResultValue) passes the record's
 * fields to the main update, which sorts heart rate, SI, RI, SDNN, HF and LF/HF into bands and
 * derives the weekday from the test time. pilao_level and xueguan_level then combine those stored
 * statuses into a level and colour, so they give meaningful results only after update has run.
 * updateArray works on its own: it copies the morning and afternoon level arrays and builds a
 * colour array of the same length for each.
 */
package com.cmcc.arteryPhone.dataManage;

import android.content.Context;
import android.graphics.Color;

import com.cmcc.phone.R;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ResultReference {
	/**
	 * Status codes shared by the status fields; pilao_level and xueguan_level compare against the
	 * literals 0, 1 and 2, which mean these same three values.
	 */
	private static final int RED = 0;
	private static final int YELLOW = 1;
	private static final int GREEN = 2;
	/**
	 * Pastel fill colours used by updateArray, update and the level methods; the level methods
	 * fall back to Color.GRAY when no combination matches.
	 */
	public static final int ColorRed = ColorTemplate.rgb("#ffc0cb");
	public static final int ColorYellow = ColorTemplate.rgb("#f3e09b");
	public static final int ColorGreen= ColorTemplate.rgb("#a9eed1");
	/**
	 * Each Levels array is paired index by index with the Colors array of the same length that
	 * updateArray builds from it.
	 */
	private int[] amPilaoLevels,amPilaoColors;
	private int[] amXueguanLevels,amXueguanColors;
	private String[] amTestTimes;
	private int[] pmPilaoLevels,pmPilaoColors;
	private int[] pmXueguanLevels,pmXueguanColors;
	private String[] pmTestTimes;
	public int[] getAmPilaoLevels() {
		return amPilaoLevels;
	}

	public void setAmPilaoLevels(int[] amPilaoLevels) {
		this.amPilaoLevels = amPilaoLevels;
	}

	public int[] getAmPilaoColors() {
		return amPilaoColors;
	}

	public void setAmPilaoColors(int[] amPilaoColors) {
		this.amPilaoColors = amPilaoColors;
	}

	public int[] getAmXueguanLevels() {
		return amXueguanLevels;
	}

	public void setAmXueguanLevels(int[] amXueguanLevels) {
		this.amXueguanLevels = amXueguanLevels;
	}

	public int[] getAmXueguanColors() {
		return amXueguanColors;
	}

	public void setAmXueguanColors(int[] amXueguanColors) {
		this.amXueguanColors = amXueguanColors;
	}

	public String[] getAmTestTimes() {
		return amTestTimes;
	}

	public void setAmTestTimes(String[] amTestTimes) {
		this.amTestTimes = amTestTimes;
	}

	public int[] getPmPilaoLevels() {
		return pmPilaoLevels;
	}

	public void setPmPilaoLevels(int[] pmPilaoLevels) {
		this.pmPilaoLevels = pmPilaoLevels;
	}

	public int[] getPmPilaoColors() {
		return pmPilaoColors;
	}

	public void setPmPilaoColors(int[] pmPilaoColors) {
		this.pmPilaoColors = pmPilaoColors;
	}

	public int[] getPmXueguanLevels() {
		return pmXueguanLevels;
	}

	public void setPmXueguanLevels(int[] pmXueguanLevels) {
		this.pmXueguanLevels = pmXueguanLevels;
	}

	public int[] getPmXueguanColors() {
		return pmXueguanColors;
	}

	public void setPmXueguanColors(int[] pmXueguanColors) {
		this.pmXueguanColors = pmXueguanColors;
	}

	public String[] getPmTestTimes() {
		return pmTestTimes;
	}

	public void setPmTestTimes(String[] pmTestTimes) {
		this.pmTestTimes = pmTestTimes;
	}

	/**
	 * Keeps the record's level and time arrays by reference and fills fresh colour arrays; a null
	 * level array in the record throws on its length.
	 */
	public void updateArray(ResultValue rv){
		amPilaoLevels = rv.amPilaoLevels;
		amPilaoColors = new int[rv.amPilaoLevels.length];
		for(int i=0;i<rv.amPilaoLevels.length;i++){
			amPilaoColors[i]=ColorGreen;
			// Pilao bands: 2 or less is green, 3 to 5 yellow, above 5 red, so level 3 gives
			// ColorYellow and level 6 gives ColorRed.
			if(rv.amPilaoLevels[i]<=2){
				amPilaoColors[i]=ColorGreen;
			}else if(rv.amPilaoLevels[i]<=5){
                amPilaoColors[i]=ColorYellow; 
			}else{
                amPilaoColors[i]=ColorRed;    
			}    
		}
		
		amXueguanLevels = rv.amXueguanLevels;
		amXueguanColors = new int[rv.amXueguanLevels.length];
		for(int i=0;i<rv.amXueguanLevels.length;i++){
			amXueguanColors[i]=ColorGreen;
			// Xueguan bands are narrower than pilao: 3 and 4 are yellow and 5 is already red.
			if(rv.amXueguanLevels[i]<=2){
				amXueguanColors[i]=ColorGreen;
			}else if(rv.amXueguanLevels[i]<=4){
                amXueguanColors[i]=ColorYellow; 
			}else{
                amXueguanColors[i]=ColorRed;    
			}
		}
		
		amTestTimes = rv.amTestTimes;
		
		pmPilaoLevels = rv.pmPilaoLevels;
		pmPilaoColors = new int[rv.pmPilaoLevels.length];
		for(int i=0;i<rv.pmPilaoLevels.length;i++){
			pmPilaoColors[i]=ColorGreen;
			if(rv.pmPilaoLevels[i]<=2){
				pmPilaoColors[i]=ColorGreen;
			}else if(rv.pmPilaoLevels[i]<=5){
                pmPilaoColors[i]=ColorYellow; 
			}else{
                pmPilaoColors[i]=ColorRed;    
			}
		}
		
		pmXueguanLevels = rv.pmXueguanLevels;
		pmXueguanColors = new int[rv.pmXueguanLevels.length];
		for(int i=0;i<rv.pmXueguanLevels.length;i++){
			pmXueguanColors[i]=ColorGreen;
			if(rv.pmXueguanLevels[i]<=2){
				pmXueguanColors[i]=ColorGreen;
			}else if(rv.pmXueguanLevels[i]<=4){
                pmXueguanColors[i]=ColorYellow; 
			}else{
                pmXueguanColors[i]=ColorRed;    
			}
		}
		
		pmTestTimes = rv.pmTestTimes;
		
	}
	
	/**
	 * 指标状态计算
	 * SI状态：0高1中2低
	 * RI状态：0低1中2高
	 * SDNN状态：0低1中2高
	 * HF状态：0低1中2高
	 * HR 状态：0太低1正常2较高3过高
	 * LF/HF状态：0低1中2高
	 */
	private int hf_status;
	/**
	 * hr_status can also be 3, beyond the three colour codes, for the highest heart-rate band.
	 */
	private int hr_status;
	private int lfhf_status,lfhf_color;
	
	/**
	 * si状态+sdnn状态+hf状态
	 */
	private int pilao_color;
	private int pilao_level;

	/**
	 * SI状态：0高   1中   2低
	 */
	private int si_status; 
	
	/**
	 * RI状态 0低 1中 2高
	 */
	private int ri_status; 
	 
	/**
	 * 自主神经（sdnn状态+lfhf状态）
	 */
	private int sdnn_status;


	/**
	 * 血管健康状态 = ri+si
	 */
	private int xueguan_color;
	private int xueguan_level;
	
	private int age;
	private boolean isMan;
	private String testTime;
	private int weekIndex;
	/**
	 * A null record is ignored; sex counts as male only when it equals "male" exactly, and a null
	 * sex throws.
	 */
	public void update(ResultValue rv){
		if(null!=rv){
			update(rv.age,rv.sex.equals("male"),rv.hr,rv.si,rv.ri,rv.sdnn,rv.hf,rv.lfhf,rv.testtime);
		}
	}
	/*
	 * SI正常范围是<10
	 * 偏高是指>=12.7
	 * 
	 * SDNN正常范围是>25
	 * SDNN过低是指<=15，15-25为中
	 * 
	 * HF正常为20%-80%
	 * HF 40%－60%，达最佳健康水平
	 */
	public void update(int age,boolean isMan,int hr,double si,double ri,double sdnn,double hf,double lfhf,String testTime){
		// Only stores statuses and the lfhf colour; the pilao and xueguan levels and colours are
		// not recomputed here.
		this.testTime = testTime;		
		this.age = age;
		this.isMan = isMan;
		// Any exception from getWeek, including a null or unparsable time, is printed and leaves
		// weekIndex at its previous value.
		try {
			this.weekIndex = getWeek(testTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	//心率
		if(hr<57){
			hr_status = RED;
		}else if(hr<90){
			hr_status = YELLOW;
		}else if(hr<120){
			hr_status = GREEN;
		}else{
			hr_status = 3;
		}

		//SI 相关度:动脉硬度
		if(si>=12.7){
			si_status = RED;
		}else if(si>=10){
			si_status = YELLOW;
		}else{
			si_status = GREEN;
		}

		// RI is banded by value: 50 or less gives 1, above 50 and below 80 gives 2, 80 or more
		// gives 0.
		if(ri <= 50){
			ri_status = YELLOW;    
		}else if(ri<80){
			ri_status = GREEN;  
		}else{
			ri_status = RED; 
		}

		//SDNN 相关度:动脉硬度,自主神经
		//<=15
		if(sdnn<=15){
			sdnn_status = RED; 
		}else if(sdnn <= 25){
			sdnn_status = YELLOW;
		}else{
			sdnn_status = GREEN;
		}		

		// The four checks together cover every value: hf 20 or less, or 80 or more, gives 0; 40 to
		// under 60 gives 2; the rest gives 1, so hf 70 gives 1.
		if(hf<=20||hf>=80){
			hf_status = RED;
		}
		if(hf>=60&&hf<80){
			hf_status = YELLOW;
		}
		if(hf>20&&hf<40){
			hf_status = YELLOW;
		}
		if(hf>=40&&hf<60){
			hf_status = GREEN;
		}
		
		// Both ends of the LF/HF range count as red: 3.5 gives red, 2.0 yellow, 1.0 green, 0.5
		// yellow and 0.3 red.
		if(lfhf>3){
			lfhf_status = RED;
			lfhf_color = ColorRed;    
		}else if(lfhf >= 1.6f){
			lfhf_status = YELLOW; 
			lfhf_color = ColorYellow; 
		}else if(lfhf>=0.8f){
			lfhf_status = GREEN;
			lfhf_color = ColorGreen;    
		}else if(lfhf>=0.4f){
			lfhf_status = YELLOW;
			lfhf_color = ColorYellow; 
		}else{
			lfhf_status = RED;
			lfhf_color = ColorRed;    
		}
	}


	/**
	 * Chooses the text for statuses 0, 2 and 3; any other value, including 1, falls through to the
	 * fourth string.
	 */
	public String hr_state(Context context){
		return hr_status==RED?context.getString(R.string.user_result_hart_info_item1):
			((hr_status == GREEN)?context.getString(R.string.user_result_hart_info_item2):
				(hr_status == 3?context.getString(R.string.user_result_hart_info_item3):context.getString(R.string.user_result_hart_info_item4)));
	}
	
	/**
	 * 由si、sdnn、hf状态组合得出等级1-7（无匹配时为0）及对应颜色
	 */
	public int pilao_level() {
		int level=0;
		pilao_color = Color.GRAY;  
		if(si_status==2&&sdnn_status==2&&hf_status==2){
            pilao_color = ColorGreen;
            level = 1;
		}else if(si_status==2&&sdnn_status==2&&hf_status==1){
            pilao_color = ColorGreen;
            level = 2;
		}else if(si_status==2&&sdnn_status==1&&hf_status==2){
            pilao_color = ColorGreen;
            level = 2;
		}else if(si_status==1&&sdnn_status==2&&hf_status==2){
            pilao_color = ColorGreen;
            level = 2;
		}else if(si_status==2&&sdnn_status==2&&hf_status==0){
            pilao_color = ColorYellow;
            level = 3;
		}else if(si_status==2&&sdnn_status==0&&hf_status==2){
            pilao_color = ColorYellow;
            level = 3;
		}else if(si_status==0&&sdnn_status==2&&hf_status==2){
            pilao_color = ColorYellow;
            level = 3;
		}else if(si_status==2&&sdnn_status==1&&hf_status==1){
            pilao_color = ColorYellow;
            level = 3;
		}else if(si_status==1&&sdnn_status==2&&hf_status==1){
            pilao_color = ColorYellow;
            level = 3;
		}else if(si_status==1&&sdnn_status==1&&hf_status==2){
            pilao_color = ColorYellow;
            level = 3;
		}else if(si_status==1&&sdnn_status==1&&hf_status==1){
            pilao_color = ColorYellow;
            level = 4;
		}else if(si_status==0&&sdnn_status==1&&hf_status==2){
            pilao_color = ColorYellow;
            level = 4;
		}else if(si_status==0&&sdnn_status==2&&hf_status==1){
            pilao_color = ColorYellow; 
            level = 4;
		}else if(si_status==1&&sdnn_status==0&&hf_status==2){
            pilao_color = ColorYellow; 
            level = 4;
		}else if(si_status==1&&sdnn_status==2&&hf_status==0){
            pilao_color = ColorYellow; 
            level = 4;
		}else if(si_status==2&&sdnn_status==0&&hf_status==1){
            pilao_color = ColorYellow; 
            level = 4; 
		}else if(si_status==2&&sdnn_status==1&&hf_status==0){
            pilao_color = ColorYellow; 
            level = 4; 
		}else if(si_status==1&&sdnn_status==1&&hf_status==0){
            pilao_color = ColorYellow; 
            level = 5; 
		}else if(si_status==1&&sdnn_status==0&&hf_status==1){
            pilao_color = ColorYellow; 
            level = 5; 
		}else if(si_status==0&&sdnn_status==1&&hf_status==1){
            pilao_color = ColorYellow;
            level = 5;	
		}else if(si_status==1&&sdnn_status==0&&hf_status==0){
            pilao_color = ColorRed;
            level = 6;	
		}else if(si_status==0&&sdnn_status==1&&hf_status==0){
            pilao_color = ColorRed;
            level = 6;
		}else if(si_status==0&&sdnn_status==0&&hf_status==1){
            pilao_color = ColorRed;
            level = 6;	
		}else if(si_status==2&&sdnn_status==0&&hf_status==0){
            pilao_color = ColorRed;
            level = 6;	
		}else if(si_status==0&&sdnn_status==2&&hf_status==0){
            pilao_color = ColorRed; 
            level = 6;	
		}else if(si_status==0&&sdnn_status==0&&hf_status==2){
            pilao_color = ColorRed;
            level = 6;	
		}else if(si_status==0&&sdnn_status==0&&hf_status==0){
            pilao_color = ColorRed; 
            level = 7;				
		}
        // Debug line on standard output; %x prints the statuses and the colour in hexadecimal.
        System.out.format("si_status:%x, sdnn_status:%x,hf_status:%x,pilao_color:%x,level:%d\n",si_status,sdnn_status,hf_status,pilao_color,level);
        pilao_level = level;
		return level;
	}
	/**
	 * Combines ri_status and si_status into a level from 1 to 5, or 0 with Color.GRAY if neither
	 * is 0 to 2, and stores it for toString and xueguan_color.
	 */
	public int xueguan_level() {
		int level = 0;
		xueguan_color = Color.GRAY;  
		// Both statuses 2 give level 1 green; both 0 give level 5 red; for example ri 1 with si 0
		// gives level 4 yellow.
		if(ri_status==2&&si_status==2){
            xueguan_color = ColorGreen;
            level = 1;
		}else if(ri_status==2&&si_status==1){
            xueguan_color = ColorGreen;
            level = 2;
		}else if(ri_status==2&&si_status==0){
            xueguan_color = ColorYellow;
            level = 3;
		}else if(ri_status==1&&si_status==2){
            xueguan_color = ColorGreen;
            level = 2;
		}else if(ri_status==1&&si_status==1){
            xueguan_color = ColorYellow;
            level = 3;
		}else if(ri_status==1&&si_status==0){
            xueguan_color = ColorYellow;
            level = 4;
		}else if(ri_status==0&&si_status==2){
            xueguan_color = ColorYellow;
            level = 3;
		}else if(ri_status==0&&si_status==1){
            xueguan_color = ColorYellow;
            level = 4;
		}else if(ri_status==0&&si_status==0){
            xueguan_color = ColorRed;
            level = 5;
		}
        System.out.format("ri_status:%x, si_status:%x,xueguan_color:%x,level:%d\n",ri_status,si_status,xueguan_color,level);
        xueguan_level = level;
		return level;
	}


	/**
	 * Returns the colour from the last xueguan_level call, or 0 if it has never run.
	 */
	public int xueguan_color() {
		return xueguan_color;
	}
	public int pilao_color() {
		return pilao_color;
	}
	/**
	 * Status 0 gives red, statuses 2 and 3 give yellow, and any other value, including 1, gives
	 * green.
	 */
	public int hr_color(){
		int color = hr_status==RED?ColorRed:((hr_status == GREEN)?ColorYellow:(hr_status == 3?ColorYellow:ColorGreen));
		return color;
	}
	
	public int lfhf_color(){
		return lfhf_color;
	}
	/**
     * 根据日期获取 周
     * 
     * @return 周
     * @throws ParseException 
     */
	private int getWeek(String pTime) throws ParseException {

        // Only the leading yyyy-MM-dd part of the time is used for the date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        Calendar c = Calendar.getInstance();
        try {
			c.setTime(format.parse(pTime));
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}
        // Calendar numbers the days from 1 for Sunday to 7 for Saturday.
        return c.get(Calendar.DAY_OF_WEEK);

    }
	
	@Override
	public String toString() {
		// Shows the fields as last stored, so the levels and colours reflect only the most recent
		// pilao_level and xueguan_level calls.
		return "ResultReference{si_status=" + si_status + ", ri_status="
				+ ri_status + ", sdnn_status=" + sdnn_status + ", hf_status="
				+ hf_status + ", hr_status=" + hr_status + ", lfhf_status="
				+ lfhf_status + ", pilao_color=" + pilao_color
				+ ", pilao_level=" + pilao_level + ", xueguan_color="
				+ xueguan_color + ", xueguan_level=" + xueguan_level
				+ ", lfhf_color=" + lfhf_color +  ", age=" + age
				+ ", isMan=" + isMan + ", testTime='" + testTime
				+ "', weekIndex=" + weekIndex + "}";
	}
	public String getTestTime() {
		return testTime;
	}
	public String getSimpleTime(){
		// Drops the last 9 characters, so a date followed by a space and HH:mm:ss keeps just the
		// 10-character date; a time shorter than 9 characters throws.
		return (null!=testTime)?testTime.substring(0, testTime.length()-9):testTime;
	}
	
	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}
	public int getWeekIndex() {
		return weekIndex;
	}
	public void setWeekIndex(int weekIndex) {
		this.weekIndex = weekIndex;
	}


}
