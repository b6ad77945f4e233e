/*
 * Builds the fixed list of questions for the user's work and health form, and turns the answered
 * list back into HTTP form parameters. initCapabilities creates one EditCaps (free text) or
 * SelectCaps (choice list) for each question. Each question is identified only by its dialog
 * title, read from string resources. getHttpResultFromCaps later matches those same titles to pick
 * each answer's parameter name, so both methods must use the same title resources. An instance's
 * industry and occupation strings decide which options start as current.
 */
package com.cmcc.arteryPhone.assessmentForm;

import android.content.Context;

import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * User have the common information of health.
 *
 *
 */
public class UserAssessmentInfo {
	public UserInfoStore infoStore = null;

	// This value is personal industry, is not common value with industry 
	public String mIndustry = new String();
	// This value is personal occupation, is not common value with industry 
	public String mOccupation = new String();

	/**
	 * Parameter names sent to the server. getHttpResultFromCaps pairs each answer with one of
	 * these, chosen by its question's title.
	 */
	public static final String EXTRA_GLLB_USER_DEPARTMENT = "gllbUserInfo.department";	// 部门
	public static final String EXTRA_GLLB_USER_BUSINESSTYPE = "gllbUserInfo.businessType"; 	// 行业
	public static final String EXTRA_GLLB_USER_JOBTYPE = "gllbUserInfo.jobType";		// 职业
	public static final String EXTRA_GLLB_USER_ID = "gllbUserInfo.id";
	public static final String EXTRA_GLLB_USER_SEX = "gllbUserInfo.sex";
	public static final String EXTRA_GLLB_USER_DESCP = "gllbUserInfo.descp";
	public static final String EXTRA_GLLB_USER_WORKYEAR = "gllbUserInfo.workYear";		// 工龄
	public static final String EXTRA_GLLB_USER_AGESCOPE = "gllbUserInfo.ageScope";		// 年龄范围
	public static final String EXTRA_GLLB_USER_WEEKWOEKDAY = "gllbUserInfo.weekWorkDay";	// 上周工作天数
	public static final String EXTRA_GLLB_USER_WEEKRESDAY = "gllbUserInfo.weekRestDay";	// 上周休息天数
	public static final String EXTRA_GLLB_USER_ROADTIME = "gllbUserInfo.roadTime";		// 每日通勤时间
	public static final String EXTRA_GLLB_USER_WORKTIME = "gllbUserInfo.workTime";		// 每日工作时长
	public static final String EXTRA_GLLB_USER_TURNWORK = "gllbUserInfo.turnWork";		// 是否轮班
	public static final String EXTRA_GLLB_USER_DAYSLEEPTIME = "gllbUserInfo.daySleepTime";	// 平均每天睡眠时间
	
	
	/**
	 * Empty text serves two roles: the starting value of free-text answers, and the marker that no
	 * occupation has been chosen yet.
	 */
	private static final String EXT_NO_CHAR = "";
	/**
	 * Inclusive upper bounds of the numeric choice lists. Each list runs from 1 to its bound, so a
	 * bound of 7 gives the seven options "1" to "7".
	 */
	private static final int MAX_WEEK_WORKDAY = 7;
	private static final int MAX_REST_DAY_ONEWEEK = 7;
	private static final int MAX_WORKTIME_ONEDAY = 24;
	private static final int MAX_SLEEP_TIME_ONEDAY = 12;
	
	
	public UserAssessmentInfo(){
		infoStore = UserInfoStore.getInstance();
	}
	
	/**
	 * Init gllb element
	 *
	 * @param context Context
	 * @param info Information for current user.
	 *
	 * @return list of gllb elements.
	 */
	public static List<Capabilities> initCapabilities(Context context, UserAssessmentInfo info) {
		// The order of adds below sets the order of rows on screen and of parameters in the
		// request.
		List<Capabilities> capsList = new  ArrayList<Capabilities>();
		
		// Department
		EditCaps departmentValue = new EditCaps();
		// Free-text questions start with empty text; the user's typed value later replaces this
		// default.
		departmentValue.setDialogTitle(context.getString(R.string.form_user_section_title));
		departmentValue.setDefaultValue(EXT_NO_CHAR);
		capsList.add(departmentValue);
		
		// Industry
		SelectCaps industryValue = new SelectCaps();
		industryValue.setDialogTitle(context.getString(R.string.form_user_industry_title));
		String[] indusItem = context.getResources().getStringArray(R.array.form_user_industry_item_list);
		for (String item : indusItem) {
			if (EXT_NO_CHAR.equals(info.getOccupation()) || item.equals(info.getIndustry())) {
				industryValue.setCurrentOption(new Option(item,true));
			}
			// Every array item is also added as an unselected option, so the list always holds all
			// items. The current option is a separate Option object with the same value.
			industryValue.addOptionList(new Option(item,false));
		}
		capsList.add(industryValue);
		
		// Occupation 
		SelectCaps occupationValue = new SelectCaps();
		occupationValue.setDialogTitle(context.getString(R.string.form_user_occupation_title));
		String[] occupItem = context.getResources().getStringArray(R.array.form_user_occupation_item_list);
		// This loop runs after the industry loop, which therefore still sees the unchanged
		// occupation. With an empty occupation the first item matches, becomes current and is
		// written back into info, so later distinct items no longer match and the first array item
		// is the default. With a stored occupation, only the item equal to it is picked.
		for (String item : occupItem) {
			if (EXT_NO_CHAR.equals(info.getOccupation()) || item.equals(info.getOccupation())) {
				occupationValue.setCurrentOption(new Option(item,true));
				info.setOccupation(item);
			}
			occupationValue.addOptionList(new Option(item,false));
		}
		capsList.add(occupationValue);
		
		// annual pay
		EditCaps annualpayValue = new EditCaps();
		annualpayValue.setDialogTitle(context.getString(R.string.form_user_annual_pay_title));
		annualpayValue.setDefaultValue(EXT_NO_CHAR);
		capsList.add(annualpayValue);
		
		// last week work day
		SelectCaps workdayValue = new SelectCaps();
		workdayValue.setDialogTitle(context.getString(R.string.form_user_last_week_workday_title));
		// Each numeric list starts with "1", its lowest choice, as current, whatever the user gave
		// before.
		workdayValue.setCurrentOption(new Option(Integer.toString(1),true));
		for (int workDay=1; workDay<=MAX_WEEK_WORKDAY; workDay++) {
			workdayValue.addOptionList(new Option(Integer.toString(workDay),false));
		}
		capsList.add(workdayValue);
		
		// work time on one day
		SelectCaps worktimeValue = new SelectCaps();
		worktimeValue.setDialogTitle(context.getString(R.string.form_user_work_time_oneday_title));
		worktimeValue.setCurrentOption(new Option(Integer.toString(1),true));
		for (int worktime=1; worktime<=MAX_WORKTIME_ONEDAY; worktime++) {
			worktimeValue.addOptionList(new Option(Integer.toString(worktime),false));
		}
		capsList.add(worktimeValue);
		
		// last week rest day
		SelectCaps restDarValue = new SelectCaps();
		restDarValue.setDialogTitle(context.getString(R.string.form_user_last_week_restday_title));
		restDarValue.setCurrentOption(new Option(Integer.toString(1),true));
		for (int restDay=1; restDay<=MAX_REST_DAY_ONEWEEK; restDay++) {
			restDarValue.addOptionList(new Option(Integer.toString(restDay),false));
		}
		capsList.add(restDarValue);

		// commuting time
		EditCaps commuTimeValue = new EditCaps();
		commuTimeValue.setDialogTitle(context.getString(R.string.form_user_commuting_time_title));
		commuTimeValue.setDefaultValue(EXT_NO_CHAR);
		capsList.add(commuTimeValue);

		// work shifts
		EditCaps workShiftsValue = new EditCaps();
		workShiftsValue.setDialogTitle(context.getString(R.string.form_user_work_shifts_title));
		workShiftsValue.setDefaultValue(EXT_NO_CHAR);
		capsList.add(workShiftsValue);

		// sleep time
		SelectCaps sleeptimeValue = new SelectCaps();
		sleeptimeValue.setDialogTitle(context.getString(R.string.form_user_sleep_time));
		sleeptimeValue.setCurrentOption(new Option(Integer.toString(1),true));
		for (int sleeptime=1; sleeptime<=MAX_SLEEP_TIME_ONEDAY; sleeptime++) {
			sleeptimeValue.addOptionList(new Option(Integer.toString(sleeptime),false));
		}
		// Eleven questions in all: four free-text and seven choice lists.
		capsList.add(sleeptimeValue);
		
		
		return capsList;
	}
	
	/**
	 * Get http parameter from capilities information.
	 *
	 * @param context Context to get string title from res/value.
	 * @param capList Users input information
	 *
	 * @return list of http parameter.
	 */
	public static List<NameValuePair> getHttpResultFromCaps(Context context, List<Capabilities> capList) {
		// Each question is found by comparing its title with the same resources initCapabilities
		// used. A cap whose title matches none adds no parameter, and the output keeps the input
		// order.
		String ext = new String();
		List<NameValuePair> httpParame = new ArrayList<NameValuePair>();
		for (Capabilities cap : capList) {
			if (context.getString(R.string.form_user_section_title).equals(cap.getDialogTitle())) {
				ext = new String();
				// The answer is the chosen option's value for a choice list, and the text kept as
				// default value for a free-text question.
				if (cap instanceof SelectCaps) {
					ext = cap.getCurrentOption().getValue();
				} else {
					// edit caps
					ext = cap.getDefaultValue();
				}
				httpParame.add(new BasicNameValuePair(EXTRA_GLLB_USER_DEPARTMENT, ext));
				
			} else if (context.getString(R.string.form_user_industry_title).equals(cap.getDialogTitle())) {
				ext = new String();
				if (cap instanceof SelectCaps) {
					ext = cap.getCurrentOption().getValue();
				} else {
					// edit caps
					ext = cap.getDefaultValue();
				}
				httpParame.add(new BasicNameValuePair(EXTRA_GLLB_USER_BUSINESSTYPE, ext));
				
			} else if (context.getString(R.string.form_user_occupation_title).equals(cap.getDialogTitle()))  {
				ext = new String();
				if (cap instanceof SelectCaps) {
					ext = cap.getCurrentOption().getValue();
				} else {
					// edit caps
					ext = cap.getDefaultValue();
				}
				httpParame.add(new BasicNameValuePair(EXTRA_GLLB_USER_JOBTYPE, ext));
				
			} else if (context.getString(R.string.form_user_annual_pay_title).equals(cap.getDialogTitle())) {
				ext = new String();
				if (cap instanceof SelectCaps) {
					ext = cap.getCurrentOption().getValue();
				} else {
					// edit caps
					ext = cap.getDefaultValue();
				}
				httpParame.add(new BasicNameValuePair(EXTRA_GLLB_USER_WORKYEAR, ext));			
				
			} else if (context.getString(R.string.form_user_last_week_workday_title).equals(cap.getDialogTitle())) {
				ext = new String();
				if (cap instanceof SelectCaps) {
					ext = cap.getCurrentOption().getValue();
				} else {
					// edit caps
					ext = cap.getDefaultValue();
				}
				httpParame.add(new BasicNameValuePair(EXTRA_GLLB_USER_WEEKWOEKDAY, ext));	
				
			} else if (context.getString(R.string.form_user_work_time_oneday_title).equals(cap.getDialogTitle())) {
				ext = new String();
				if (cap instanceof SelectCaps) {
					ext = cap.getCurrentOption().getValue();
				} else {
					// edit caps
					ext = cap.getDefaultValue();
				}
				httpParame.add(new BasicNameValuePair(EXTRA_GLLB_USER_WORKTIME, ext));		
				
			} else if (context.getString(R.string.form_user_last_week_restday_title).equals(cap.getDialogTitle())) {
				ext = new String();
				if (cap instanceof SelectCaps) {
					ext = cap.getCurrentOption().getValue();
				} else {
					// edit caps
					ext = cap.getDefaultValue();
				}
				httpParame.add(new BasicNameValuePair(EXTRA_GLLB_USER_WEEKRESDAY, ext));
				
			} else if (context.getString(R.string.form_user_commuting_time_title).equals(cap.getDialogTitle())) {
				ext = new String();
				if (cap instanceof SelectCaps) {
					ext = cap.getCurrentOption().getValue();
				} else {
					// edit caps
					ext = cap.getDefaultValue();
				}
				httpParame.add(new BasicNameValuePair(EXTRA_GLLB_USER_ROADTIME, ext));
				
			} else if (context.getString(R.string.form_user_work_shifts_title).equals(cap.getDialogTitle())) {
				ext = new String();
				if (cap instanceof SelectCaps) {
					ext = cap.getCurrentOption().getValue();
				} else {
					// edit caps
					ext = cap.getDefaultValue();
				}
				httpParame.add(new BasicNameValuePair(EXTRA_GLLB_USER_TURNWORK, ext));
				
			} else if (context.getString(R.string.form_user_sleep_time).equals(cap.getDialogTitle())) {
				ext = new String();
				if (cap instanceof SelectCaps) {
					ext = cap.getCurrentOption().getValue();
				} else {
					// edit caps
					ext = cap.getDefaultValue();
				}
				httpParame.add(new BasicNameValuePair(EXTRA_GLLB_USER_DAYSLEEPTIME, ext));
				
			}
		}
		
		return httpParame;
	}
	
	public String getIndustry() {
		return mIndustry;
	}

	public void setIndustry(String industry) {
		this.mIndustry = industry;
	}

	public String getOccupation() {
		return mOccupation;
	}

	public void setOccupation(String occupation) {
		this.mOccupation = occupation;
	}
	
}
