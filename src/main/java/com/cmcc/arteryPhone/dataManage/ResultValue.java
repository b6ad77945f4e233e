/*
 * Holds one measurement record together with morning and afternoon level and time arrays, all as
 * public fields that ResultReference reads directly. init sets only the scalar fields, so the
 * arrays must be assigned separately before they are used.
 */
package com.cmcc.arteryPhone.dataManage;

import android.util.Log;

public class ResultValue {
	public String name;
	public String testtime;
	public int age;
	public String sex;
	public int height;
	public int hr;
	public double si;
	public double ri;
	public double sdnn;
	public double tp;
	public double lf;
	public double hf;
	public double lfhf;
	public int[] amPilaoLevels;
	public int[]amXueguanLevels;
	public String[] amTestTimes;
	public int[] pmPilaoLevels;
	public int[] pmXueguanLevels;
	public String[] pmTestTimes;
	
	public void init(String name, String time, int age, String sex,
			int height, int hr, double si, double ri, double sdnn, double tp, double lf,
			double hf, double lfhf) {
		this.name = name;
		this.testtime = time;
		this.age = age;
		this.sex = sex;
		this.height = height;
		this.hr = hr;
		this.si = si;
		this.ri = ri;
		this.sdnn = sdnn;
		this.tp = tp;
		this.lf = lf;
		this.hf = hf;
		this.lfhf = lfhf;
	}

	/**
	 * Writes the same formatted line twice, to standard output and to the Android log under the
	 * tag "result"; the tag argument only prefixes the text.
	 */
	public void log(String tag) {
        System.out.println(String.format(tag+"name:%s,time:%s,age:%d,sex:%s,height:%d,hr:%d,si:%f,ri:%f,sdnn:%f,tp:%f,lf:%f,hf:%f,lfhf:%f",
                name,testtime,age,sex,height,hr,si,ri,sdnn,tp,lf,hf,lfhf));		
        Log.d("result",String.format(tag+"name:%s,time:%s,age:%d,sex:%s,height:%d,hr:%d,si:%f,ri:%f,sdnn:%f,tp:%f,lf:%f,hf:%f,lfhf:%f",
                name,testtime,age,sex,height,hr,si,ri,sdnn,tp,lf,hf,lfhf));		
    }
	

}
