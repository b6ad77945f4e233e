/*
 * Holds one measurement record: the user profile, where the collected data sits, and pulse-derived
 * parameters such as hr, si, ri, sdnn, hf, lf and lfhf. update() turns the parameters into
 * RED/YELLOW/GREEN status fields and estimates DBP and SBP by linear regression on age, sex,
 * height and the parameters. The level getters call update() first and then grade combinations of
 * those statuses, caching a level and a color in fields. The public *_level and *_color methods
 * and hr_state only read the shared status fields, so they reflect the last update() call.
 * update() unboxes birthday, sex and height, so those must be set before any level or blood
 * pressure getter is used.
 */
package com.cmcc.arteryPhone.tech.upload;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DetectData implements Serializable
{
	private static final long serialVersionUID = 1L;

	// 用户信息
	private String area; // 所属地区
	private Integer sex; // 性别
	private Date birthday; //出生日期
	private Double height; // 身高
	private Double weight; // 体重
	private String desease; // 疾病
	private Integer exercise; // 运动习惯
	private String equipmentcode;  // 设备编码

	// 采集信息
	private int rawDataPos;
	/**
	 * These position and length fields are only stored and returned; no calculation in this class
	 * reads them.
	 */
	private int rawDataLenth;
	private int singleDataPos;
	private int singleDataLength;

	// 参数信息
	private double sampleRate;
	private double hr;
	private double ri;
	private double si;
	private double avnn;
	private double sdnn;
	private double pnn50;
	private double rmssd;
	private double tp;
	private double vlf;
	private double lf;
	private double hf;
	private double lfhf;

	// 三级参数报警状态
	public static final int RED=0;
	/**
	 * update() also gives hr_status the value 3 when hr is 120 or more, which is outside these
	 * three constants.
	 */
	public static final int YELLOW=1;
	public static final int GREEN=2;

	// 三级报警颜色代码
	public static final int ColorRed=0xFF0000;
	/**
	 * These are 0xRRGGBB values with no alpha byte, unlike the grey fallback 0xFF888888 used in
	 * pilao_level and xueguan_level.
	 */
	public static final int ColorYellow=0xFFFF00;
	public static final int ColorGreen=0x00FF00;

	// 三级报警状态变量
	private int hr_status;
	private int ri_status;
	private int si_status;
	private int sdnn_status;
	private int hf_status;
	private int lf_status;
	private int lfhf_status;
	/**
	 * Set in update() together with lfhf_status and returned by lfhf_color().
	 */
	private int lfhf_color;

	/**
	 * Written by pilao_level() and melancholy_level() respectively; each keeps its last value
	 * until that method runs again.
	 */
	private int pilao_color;
	private int melancholyColor;

	/**
	 * Written by xueguan_level() and returned by xueguan_color().
	 */
	private int xueguan_color;



	// 计算结果
	private int bloodLevel;
	/**
	 * Cached results that the level getters overwrite on every call.
	 */
	private int fatigueLevel;
	private int melancholyLevel;
	private double DBPvalue;
	private double SBPvalue;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public Date getBirthday(){
		return birthday;
	}

	public void setBirthday(Date birthday){
		this.birthday = birthday;
	}

	/**
	 * Age is a difference of calendar years only: the current year, formatted in the default time
	 * zone, minus the birth year, whatever the month and day. Before this year's birthday the
	 * result is one more than the completed age. A null birthday throws NullPointerException.
	 */
	@SuppressLint("SimpleDateFormat")
	public double getAge() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
		String todayYear = formatter.format(curDate);
		// Date.getYear() counts years from 1900, which is why 1900 is subtracted as well.
		double y = Double.parseDouble(todayYear) - birthday.getYear() -1900;
		return y;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public Double getHeight() {
		return height;
	}

	public void setHeight(Double height) {
		this.height = height;
	}

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	public String getDesease() {
		return desease;
	}

	public void setDesease(String desease) {
		this.desease = desease;
	}

	public Integer getExercise() {
		return exercise;
	}

	public void setExercise(Integer exercise) {
		this.exercise = exercise;
	}

	public String getEquipmentcode() {
		return equipmentcode;
	}

	public void setEquipmentcode(String equipmentcode){
		this.equipmentcode = equipmentcode;
	}

	public int getRawDataPos() {
		return rawDataPos;
	}

	public void setRawDataPos(int rawDataPos) {
		this.rawDataPos = rawDataPos;
	}

	public int getRawDataLenth() {
		return rawDataLenth;
	}

	public void setRawDataLenth(int rawDataLenth) {
		this.rawDataLenth = rawDataLenth;
	}

	public int getSingleDataPos() {
		return singleDataPos;
	}

	public void setSingleDataPos(int singleDataPos) {
		this.singleDataPos = singleDataPos;
	}

	public int getSingleDataLength() {
		return singleDataLength;
	}

	public void setSingleDataLength(int singleDataLength) {
		this.singleDataLength = singleDataLength;
	}

	public double getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(double sampleRate) {
		this.sampleRate = sampleRate;
	}

	public double getHr() {
		return hr;
	}

	public void setHr(double hr) {
		this.hr = hr;
	}

	public double getRi() {
		return ri;
	}

	public void setRi(double ri) {
		this.ri = ri;
	}

	public double getSi() {
		return si;
	}

	public void setSi(double si) {
		this.si = si;
	}

	public double getAvnn() {
		return avnn;
	}

	public void setAvnn(double avnn) {
		this.avnn = avnn;
	}

	public double getSdnn() {
		return sdnn;
	}

	public void setSdnn(double sdnn) {
		this.sdnn = sdnn;
	}

	public double getPnn50() {
		return pnn50;
	}

	public void setPnn50(double pnn50) {
		this.pnn50 = pnn50;
	}

	public double getRmssd() {
		return rmssd;
	}

	public void setRmssd(double rmssd) {
		this.rmssd = rmssd;
	}

	public double getTp() {
		return tp;
	}

	public void setTp(double tp) {
		this.tp = tp;
	}

	public double getVlf() {
		return vlf;
	}

	public void setVlf(double vlf) {
		this.vlf = vlf;
	}

	public double getLf() {
		return lf;
	}

	public void setLf(double lf) {
		this.lf = lf;
	}

	public double getHf() {
		return hf;
	}

	public void setHf(double hf) {
		this.hf = hf;
	}

	public double getLfhf() {
		return lfhf;
	}

	public void setLfhf(double lfhf) {
		this.lfhf = lfhf;
	}

	///////////////////////////// 公式部分 ///////////////////////////////////////

	// 等级

	public int getBloodLevel() {
		// update() refreshes ri_status and si_status before xueguan_level() grades them; without
		// it the grade would use stale or default statuses.
		update();
		bloodLevel = xueguan_level();
		return bloodLevel;
	}

	public int getFatigueLevel() {
		update();
		fatigueLevel = pilao_level();
		return fatigueLevel;
	}

	public int getMelancholyLevel() {
		update();
		melancholyLevel = melancholy_level();
		return melancholyLevel;
	}
	public int getMelancholyColor(){
		update();
		// Called only for its side effect of setting melancholyColor; the returned level is
		// discarded.
		melancholy_level();
		return melancholyColor;
	}

	// 血压
	public double getDBP(){
		// update() recomputes DBP and SBP only for ages up to 100; for older ages the previous
		// values, or 0.0 if never set, are returned.
		update();
		return  DBPvalue;
	}
	public double getSBP(){
		update();
		return SBPvalue;
	}

	///// 重置数据
	public void setAll(
			double hr,
			double ri,
			double si,
			double avnn,
			double sdnn,
			double pnn50,
			double rmssd,
			double tp,
			double vlf,
			double lf,
			double hf,
			double lfhf)
	{

		// Only the parameter fields change here; statuses, levels and blood pressure stay stale
		// until the next update().
		setHr(hr);
		setRi(ri);
		setSi(si);
		setAvnn(avnn);
		setSdnn(sdnn);
		setPnn50(pnn50);
		setRmssd(rmssd);
		setTp(tp);
		setVlf(vlf);
		setLf(lf);
		setHf(hf);
		setLfhf(lfhf);
	}

	/**
	 * Regression coefficients for the age 50 or under branch of update(); the branch for ages over
	 * 50 writes its coefficients inline.
	 */
	private static final double coef_dp_age = 0.063875020306859;
	private static final double coef_dp_sex = 14.706152622834503;
	private static final double coef_dp_height = -0.151136070309196;
	private static final double coef_dp_hr = 0.325777539548419;
	private static final double coef_dp_ri = 0.127851066191529;
	private static final double coef_dp_si = -0.007987962953247;
	private static final double coef_dp_avnn = 41.976056511810164;
	private static final double coef_dp_sdnn = 0.004651632530142;
	private static final double coef_dp = 22.75728557516723;

	private static final double coef_sp_age = 0.392158793018543;
	private static final double coef_sp_sex = 7.737891013254122;
	private static final double coef_sp_height = 0.654624661794747;
	private static final double coef_sp_hr = -0.096725794198012;
	private static final double coef_sp_ri = -0.053374401661481;
	private static final double coef_sp_si = -0.464918427358966;
	private static final double coef_sp_avnn = 14.773686489187106;
	private static final double coef_sp_sdnn = 0.042577655003738;
	private static final double coef_sp = -12.450940356937325;

	private void update() {
		// 三级报警状态
		// HR
		if (hr < 57) {
			// hr below 57 is RED, below 90 YELLOW, below 120 GREEN, otherwise 3. For example, 75
			// gives YELLOW and 130 gives 3.
			hr_status = RED;
		} else if (hr < 90) {
			hr_status = YELLOW;
		} else if (hr < 120) {
			hr_status = GREEN;
		} else {
			hr_status = 3;
		}
		// SI
		if (si >= 12.7) {
			// si of 12.7 or more is RED, 10 up to 12.7 is YELLOW, anything lower is GREEN.
			si_status = RED;
		} else if (si >= 10) {
			si_status = YELLOW;
		} else {
			si_status = GREEN;
		}
		// RI

		if (ri <= 50) {
			// ri of 50 or less is YELLOW, above 50 and below 80 is GREEN, and 80 or more is RED,
			// so low ri never reaches RED.
			ri_status = YELLOW;
		} else if (ri < 80) {
			ri_status = GREEN;
		} else {
			ri_status = RED;
		}
		// SDNN
		if (sdnn <= 15) {
			// sdnn of 15 or less is RED, up to 25 YELLOW, above 25 GREEN.
			sdnn_status = RED;
		} else if (sdnn <= 25) {
			sdnn_status = YELLOW;
		} else {
			sdnn_status = GREEN;
		}
		//hf
		if(hf<=20 || hf >=80){hf_status =RED;}
		if(hf >=60 && hf <80){hf_status =YELLOW;}
		if(hf >20 && hf <40){hf_status =YELLOW;}
		if(hf >=40 && hf <60){hf_status =GREEN;}
		//lf
		if(lf >=0 && lf <20){lf_status =RED;}
		if(lf >=20 && lf <40){lf_status =YELLOW;}
		if(lf >=40 && lf <60){lf_status =GREEN;}
		if(lf >=60 && lf <80){lf_status =YELLOW;}
		if(lf >=80 && lf <100){lf_status =YELLOW;}
		//lfhf
		if(lfhf >3.0) {
			// The float literals widen to double, so 1.6f compares as about 1.6000000238 rather
			// than exactly 1.6. Both ends are RED: 3.5 gives RED, 1.2 GREEN, 0.5 YELLOW and 0.3
			// RED.
			lfhf_status = RED;
			lfhf_color=ColorRed;
		}else if(lfhf >=1.6f){
			lfhf_status = YELLOW;
			lfhf_color=ColorYellow;
		}
		else if(lfhf >=0.8f){
			lfhf_status = GREEN;
			lfhf_color=ColorGreen;
		}
		else if(lfhf >=0.4f){
			lfhf_status = YELLOW;
			lfhf_color=ColorYellow;
		}
		else {
			lfhf_status = RED;
			lfhf_color=ColorRed;
		}

		//血压
		if (getAge()<= 50) {
			// male is 1 only when sex equals 1; any other value counts as 0. With everything else
			// equal, male adds 14.706 to DBP and 7.738 to SBP in this branch. A null sex throws
			// NullPointerException when unboxed.
			float male = 0f;
			if (sex == 1) {
				male = 1.0f;
			}
			DBPvalue = coef_dp_sex * male + coef_dp + getAge() * coef_dp_age + height * coef_dp_height + hr * coef_dp_hr +
					ri * coef_dp_ri + si * coef_dp_si + avnn * coef_dp_avnn + sdnn * coef_dp_sdnn;


			male = 0f;
			if (sex == 1) {
				male = 1.0f;
			}
			SBPvalue = coef_sp_sex * male + coef_sp + getAge() * coef_sp_age + height * coef_sp_height + hr * coef_sp_hr +
					ri * coef_sp_ri + si * coef_sp_si + avnn * coef_sp_avnn + sdnn * coef_sp_sdnn;
		}else if(getAge()<= 100) {
			// 50岁以上使用另一组回归系数
			float male = 0f;
			if (sex == 1) {
				male = 1.0f;
			}
			// Ages over 50 and up to 100 use a second set of coefficients, with the si, avnn and
			// sdnn terms subtracted. Above 100 neither branch runs, and DBPvalue and SBPvalue keep
			// their old values.
			DBPvalue = 1.848210639829854 * male + 25.268772852889338 + getAge() * 0.01758814262769 + height * 0.182733884325637 + hr * 0.25864950672617 +
					ri * 0.275162159212347 - si * 0.168531240534222 - avnn * 18.95115253876201 - sdnn * 0.014696412285001;


			male = 0f;
			if (sex == 1) {
				male = 1.0f;
			}
			SBPvalue = 0.790580637229076 * male + 25.464462670377248 + getAge() * 0.345006448580015 + height * 0.199725881819894 + hr * 0.286170650230909 +
					ri * 0.540373077100747 - si * 0.478469796762433 - avnn * 12.16897460511923 - sdnn * 0.014841644778703;
		}


		// 调试输出
		System.out.println("DBP:"+DBPvalue+",SBP:"+SBPvalue);
		// These prints go to standard output on every update(), so each level or blood pressure
		// getter call writes them.
		System.out.println("sex:"+sex+",age:"+getAge()+",height:"+height);
		System.out.format("hr:%f,ri:%f,si:%f,sdnn:%f,hf:%f,lfhf:%f  ",hr,ri,si,sdnn,hf,lfhf);
		System.out.format("hr_status:%x,si_status:%x, sdnn_status:%x,hf_status:%x,lfhf_status:%x\n",hr_status,si_status,sdnn_status,hf_status,lfhf_status);

		return;
	}

	/**
	 * Returns the status from the last update() without refreshing it; before any update it is 0,
	 * which is RED.
	 */
	public int hr_state() {
		return hr_status;
	}

	// 疲劳等级
	public int pilao_level(){
		// Grey with level 0 remains only if no branch matches. The chain grades the si, sdnn and
		// hf statuses from the last update(): for example GREEN/GREEN/GREEN gives level 1 green,
		// YELLOW/YELLOW/YELLOW gives 4 yellow, GREEN/RED/RED gives 6 red, and RED/RED/RED gives 7
		// red.
		pilao_color=0xFF888888;
		fatigueLevel=0;

		if(si_status== GREEN&&sdnn_status== GREEN && hf_status==GREEN) {pilao_color=ColorGreen;fatigueLevel=1;}
		else if(si_status== GREEN&&sdnn_status== GREEN && hf_status==YELLOW) {pilao_color=ColorGreen;fatigueLevel=2;}
		else if(si_status== GREEN&&sdnn_status== YELLOW && hf_status==GREEN) {pilao_color=ColorGreen;fatigueLevel=2;}
		else if(si_status== YELLOW&&sdnn_status== GREEN && hf_status==GREEN) {pilao_color=ColorGreen;fatigueLevel=2;}
		else if(si_status== GREEN&&sdnn_status== GREEN && hf_status==RED) {pilao_color=ColorYellow;fatigueLevel=3;}
		else if(si_status== GREEN&&sdnn_status== RED && hf_status==GREEN) {pilao_color=ColorYellow;fatigueLevel=3;}
		else if(si_status== RED&&sdnn_status== GREEN && hf_status==GREEN) {pilao_color=ColorYellow;fatigueLevel=3;}
		else if(si_status== GREEN&&sdnn_status== YELLOW && hf_status==YELLOW) {pilao_color=ColorYellow;fatigueLevel=3;}
		else if(si_status== YELLOW&&sdnn_status== GREEN && hf_status==YELLOW) {pilao_color=ColorYellow;fatigueLevel=3;}
		else if(si_status== YELLOW&&sdnn_status== YELLOW && hf_status==GREEN) {pilao_color=ColorYellow;fatigueLevel=3;}
		else if(si_status== YELLOW&&sdnn_status== YELLOW && hf_status==YELLOW) {pilao_color=ColorYellow;fatigueLevel=4;}
		else if(si_status== RED&&sdnn_status== YELLOW && hf_status==GREEN) {pilao_color=ColorYellow;fatigueLevel=4;}
		else if(si_status== RED&&sdnn_status== GREEN && hf_status==YELLOW) {pilao_color=ColorYellow;fatigueLevel=4;}
		else if(si_status== YELLOW&&sdnn_status== RED && hf_status==GREEN) {pilao_color=ColorYellow;fatigueLevel=4;}
		else if(si_status== YELLOW&&sdnn_status== GREEN && hf_status==RED) {pilao_color=ColorYellow;fatigueLevel=4;}
		else if(si_status== GREEN&&sdnn_status== RED && hf_status==YELLOW) {pilao_color=ColorYellow;fatigueLevel=4;}
		else if(si_status== GREEN&&sdnn_status== YELLOW && hf_status==RED) {pilao_color=ColorYellow;fatigueLevel=4;}
		else if(si_status== YELLOW&&sdnn_status== YELLOW && hf_status==RED) {pilao_color=ColorYellow;fatigueLevel=5;}
		else if(si_status== YELLOW&&sdnn_status== RED && hf_status==YELLOW) {pilao_color=ColorYellow;fatigueLevel=5;}
		else if(si_status== RED&&sdnn_status== YELLOW && hf_status==YELLOW) {pilao_color=ColorYellow;fatigueLevel=5;}
		else if(si_status== YELLOW&&sdnn_status== RED && hf_status==RED) {pilao_color=ColorRed;fatigueLevel=6;}
		else if(si_status== RED&&sdnn_status== YELLOW && hf_status==RED) {pilao_color=ColorRed;fatigueLevel=6;}
		else if(si_status== RED&&sdnn_status== RED && hf_status==YELLOW) {pilao_color=ColorRed;fatigueLevel=6;}
		else if(si_status== GREEN&&sdnn_status== RED && hf_status==RED) {pilao_color=ColorRed;fatigueLevel=6;}
		else if(si_status== RED&&sdnn_status== GREEN && hf_status==RED) {pilao_color=ColorRed;fatigueLevel=6;}
		else if(si_status== RED&&sdnn_status== RED && hf_status==GREEN) {pilao_color=ColorRed;fatigueLevel=6;}
		else if(si_status== RED&&sdnn_status== RED && hf_status==RED) {pilao_color=ColorRed;fatigueLevel=7;}

		// Debug line printed on every call, including those made through getFatigueLevel().
		System.out.format("si_status:%x, sdnn_status:%x,hf_status:%x,pilao_color:%x,level:%d\n",si_status,sdnn_status,hf_status,pilao_color,fatigueLevel);
		return fatigueLevel;
	}

	public int pilao_color()
	{
		// Reflects the last pilao_level() call and is not recomputed here.
		return pilao_color;
	}

	// 血管阻塞等级
	public int xueguan_level(){
		// Grades ri_status and si_status from the last update(); the nine branches cover every
		// RED/YELLOW/GREEN pair. For example GREEN/YELLOW gives 2 green, RED/YELLOW gives 4 yellow
		// and RED/RED gives 5 red. The grey fallback with level 0 stays only if a status is
		// outside 0 to 2.
		xueguan_color= 0xFF888888;
		bloodLevel=0;
		if (ri_status==GREEN&&si_status==GREEN)	{xueguan_color=ColorGreen;bloodLevel=1;}
		else if (ri_status==GREEN&&si_status==YELLOW)	{xueguan_color=ColorGreen;bloodLevel=2;}
		else if (ri_status==GREEN&&si_status==RED)	{xueguan_color=ColorYellow;bloodLevel=3;}
		else if (ri_status==YELLOW&&si_status==GREEN)	{xueguan_color=ColorGreen;bloodLevel=2;}
		else if (ri_status==YELLOW&&si_status==YELLOW)	{xueguan_color=ColorYellow;bloodLevel=3;}
		else if (ri_status==YELLOW&&si_status==RED)	{xueguan_color=ColorYellow;bloodLevel=4;}
		else if (ri_status==RED&&si_status==GREEN)	{xueguan_color=ColorYellow;bloodLevel=3;}
		else if (ri_status==RED&&si_status==YELLOW)	{xueguan_color=ColorYellow;bloodLevel=4;}
		else if (ri_status==RED&&si_status==RED)	{xueguan_color=ColorRed;bloodLevel=5;}
		System.out.format("ri_status:%x, si_status:%x,xueguan_color:%x,level:%d\n",ri_status,si_status,xueguan_color,bloodLevel);

		return bloodLevel;
	}

	//判断忧郁等级
	public int melancholy_level(){
		// Defaults to level 0 and color 0 when no condition matches. The ifs test disjoint pairs,
		// so at most one applies. For example, lf GREEN with si GREEN gives 1 green, and lf RED
		// with si YELLOW gives 5 red.
		melancholyLevel = 0;
		melancholyColor = 0;
		if (lf_status==RED&&si_status==RED){melancholyLevel = 5; melancholyColor =ColorRed;}
		if (lf_status==RED&&si_status==YELLOW){melancholyLevel = 5; melancholyColor=ColorRed;}
		if (lf_status==RED&&si_status==GREEN){melancholyLevel = 4; melancholyColor=ColorYellow;}
		if (lf_status==YELLOW&&si_status==RED){melancholyLevel = 4; melancholyColor=ColorYellow;}
		if (lf_status==YELLOW&&si_status==YELLOW){melancholyLevel =3; melancholyColor=ColorYellow;}
		if (lf_status==YELLOW&&si_status==GREEN) {melancholyLevel = 2; melancholyColor=ColorYellow;}
		if (lf_status==GREEN&&si_status==RED){melancholyLevel = 2; melancholyColor=ColorYellow;}
		if (lf_status==GREEN&&si_status==YELLOW){melancholyLevel = 1; melancholyColor=ColorYellow;}
		if (lf_status==GREEN&&si_status==GREEN){melancholyLevel = 1; melancholyColor=ColorGreen;}
		return melancholyLevel;
	}
	//获取血管阻塞颜色
	public int xueguan_color() {
		// Reflects the last xueguan_level() call and is not recomputed here.
		return xueguan_color;
	}

	//获取心率颜色
	public int hr_color() {
		// Maps hr_status from the last update(): RED gives red, YELLOW (hr 57 up to 90) gives
		// green, and GREEN or 3 (hr 90 and up) keep yellow. For example, hr 75 gives green and hr
		// 100 gives yellow.
		int color = ColorYellow;
		if (hr_status == RED) {
			color= ColorRed;
		} else if (hr_status != GREEN && hr_status != 3) {
			color =  ColorGreen;
		}
		return color;
	}

	//获取交感迷走神经根据lfhf颜色判断
	public int lfhf_color()
	{
		// Reflects the lfhf classification from the last update(); it is 0 until update() first
		// runs.
		return lfhf_color;
	}


}
