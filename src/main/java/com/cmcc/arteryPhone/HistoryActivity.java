/*
 * Fetches the last week of detection records from a phone service and shows them per weekday on
 * two SpringProgressView widgets. onCreate registers the activity as the service callback,
 * requests records from one week ago until now, and blocks input with a progress dialog. The
 * service answers through onGetDetectDatas or onGetDetectDatasFailed, and both post their work to
 * the main thread. On success the JSON array is parsed into the shared rvs list, and
 * drawHistoryDatas then runs each record through ResultReference to get a level and color for its
 * weekday slot. On failure the dialog is dismissed and an error dialog is shown.
 */
package com.cmcc.arteryPhone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.dataManage.ResultReference;
import com.cmcc.arteryPhone.dataManage.ResultValue;
import com.cmcc.arteryPhone.generic.service.SocialServiceCallbackIfc;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
import com.cmcc.arteryPhone.generic.ui.DialogFactory;
import com.cmcc.arteryPhone.generic.ui.SpringProgressView;
import com.cmcc.phone.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends FragmentActivityBase implements SocialServiceCallbackIfc {
	private SpringProgressView pilaoProgressView;
	private SpringProgressView xueguanProgressView;

	/**
	 * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which still fits in an int before it is widened to
	 * long.
	 */
	private final static long ONEWEEKTIME = 1000 * 60 * 60 * 24 * 7;

	/**
	 * JSON keys read from each element of the detect-data array in pushResultDatas.
	 */
	private static final String RESULT_TIME = "dataTime";
	private static final String RESULT_USERSEX = "sex";
	private static final String RESULT_USERHR = "hr";
	private static final String RESULT_USERSI = "si";
	private static final String RESULT_USERSDNN = "sdnn";
	private static final String RESULT_USERRI = "ri";
	private static final String RESULT_USERTP = "tp";
	private static final String RESULT_USERHF = "hf";
	private static final String RESULT_USERLF = "lf";
	private static final String RESULT_USERLFHF = "lfhf";

	private ArteryProgressbarDialog mProgressDialog;
	private PhoneServiceUtility mSocialService = null;
	/**
	 * Created when the activity is constructed, so it posts to the main thread; service callbacks
	 * use it before touching views.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Filled only in onGetDetectDatas and read by drawHistoryDatas, both on the main thread.
	 */
	ArrayList<ResultValue> rvs;
	String[] xTitles;

	SharedPreferences sp;

	TextView title;
	String username;

	ImageView home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sp = getSharedPreferences("AnalysisResult", Context.MODE_PRIVATE);
		username = getSharedPreferences("UserParameter", Context.MODE_PRIVATE).getString("user_name", "noname");

		setContentView(R.layout.activity_history);

		// The callback is set before getDetectDatas is called, so the reply has a receiver.
		mSocialService = new PhoneServiceUtility(this);
		mSocialService.setCallback(this);

		title = (TextView) findViewById(R.id.win_title);
		title.setText(username);

		home = (ImageView) findViewById(R.id.home_button);
		home.setVisibility(View.GONE);

		// 设置横坐标名字
		xTitles = new String[] { "日", "一", "二", "三", "四", "五", "六" };

		pilaoProgressView = (SpringProgressView) findViewById(R.id.pilao_progress_view);
		xueguanProgressView = (SpringProgressView) findViewById(R.id.xueguan_progress_view);
		pilaoProgressView.init(7);
		xueguanProgressView.init(5);

		rvs = new ArrayList<ResultValue>();

		// 获取当前时间
		long currTime = System.currentTimeMillis();
		// Both ends of the query window use this format; getWeek(String) later reads only its date
		// part.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// 结束时间， 当前时间
		Date enddate = new Date(currTime);
		String endtime = simpleDateFormat.format(enddate);

		// 开始时间，一周前
		long beginlong = currTime - ONEWEEKTIME;
		Date begindate = new Date(beginlong);
		String begintime = simpleDateFormat.format(begindate);

		// The request is issued before the dialog is shown; the dialog is closed only by one of
		// the two detect-data callbacks.
		mSocialService.getDetectDatas(begintime, endtime);

		mProgressDialog = new ArteryProgressbarDialog(this);
		mProgressDialog.setMessage(getString(R.string.generic_msg_processing_now));
		mProgressDialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be cancelled, so the screen stays blocked until the service answers.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	/**
	 * Each record goes into the bar slot equal to its Calendar.DAY_OF_WEEK (Sunday=1 …
	 * Saturday=7). Only this week's slots, Sunday (1) through today's index, are matched.
	 */
	private void drawHistoryDatas() {
		// One ResultReference is reused, and update() loads each record before its levels and
		// colors are read.
		ResultReference rr = new ResultReference();
		long currTime = System.currentTimeMillis();
		// Today's DAY_OF_WEEK, for example 4 on a Wednesday, limits the slots searched to 1..4.
		int current = getWeek(currTime);

		for (int i = 0; i < rvs.size(); i++) {
			// 画进度条数据
			for (int k = current - 1; k >= 0; k--) {
				try {
					rr.update(rvs.get(i));

					if (getWeek(rvs.get(i).testtime) == k + 1) {
						// 这里可以得到i对应的各个参数的值
						xueguanProgressView.setCurrentCount(k + 1, rr.xueguan_level(), 0xe0000000 | rr.xueguan_color());
						pilaoProgressView.setCurrentCount(k + 1, rr.pilao_level(), 0xe0000000 | rr.pilao_color());
						System.out.println(String.format("%d,xueguan %d color: %x,pilao %d color: %x", i, rr.xueguan_level(), rr.xueguan_color(), rr.pilao_level(), rr.pilao_color()));
						// A later record with the same weekday runs again and overwrites this
						// slot.
						break;
					}
				} catch (Exception e) {

				}
			}
		}
	}

	/*
	 * 返回今天往前 daily 天的日期 (yyyy-MM-dd)，最多回退到上个月。
	 */
	public static String getDateByDay(Integer daily) {
		Date dt = new Date();
		int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(dt));
		int month = Integer.parseInt(new SimpleDateFormat("MM").format(dt));
		// Example: on the 2nd of month 3 in a leap year with daily = 5, day is -3, month becomes
		// 2, and -3 + 29 gives 26.
		int day = Integer.parseInt(new SimpleDateFormat("dd").format(dt)) - daily;
		if (day < 1) {

			month--;
			// Stepping back from January moves to December of the previous year.
			if (month == 0) {
				year--;
				month = 12;
			}

			if (month == 4 || month == 6 || month == 9 || month == 11)
				day = day + 30;
			else if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12)
				day = day + 31;
			else if (month == 2) {
				// Gregorian leap rule: divisible by 400, or by 4 but not by 100.
				if (year % 400 == 0 || (year % 4 == 0 && year % 100 != 0))
					day = day + 29;
				else
					day = day + 28;
			}
		}
		String yy = String.valueOf(year);
		String mm;
		// Month and day are zero-padded to two digits to match the yyyy-MM-dd layout.
		if (month < 10)
			mm = "0" + month;
		else
			mm = String.valueOf(month);
		String dd;
		if (day < 10)
			dd = "0" + day;
		else
			dd = String.valueOf(day);

		String date = yy + "-" + mm + "-" + dd;

		return date;
	}

	private int getWeek(String pTime) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			// DateFormat.parse(String) stops after the date pattern, so the time part of a value
			// such as yyyy-MM-dd HH:mm:ss is ignored. A java.text.ParseException propagates to the
			// caller.
			c.setTime(format.parse(pTime));

		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}

		// Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7 in the default time zone.
		return c.get(Calendar.DAY_OF_WEEK);
	}

	private int getWeek(long time) {
		Calendar c = Calendar.getInstance();
		Date currTime = new Date(time);
		try {
			c.setTime(currTime);

		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}

		return c.get(Calendar.DAY_OF_WEEK);
	}

	private List<ResultValue> pushResultDatas(JSONArray result) throws JSONException {
		// This local list shadows the field, so a parse failure leaves the field as
		// onGetDetectDatas cleared it.
		List<ResultValue> rvs = new ArrayList<ResultValue>();

		for (int i = 0; i < result.length(); i++) {
			JSONObject json = result.getJSONObject(i);
			ResultValue rv = new ResultValue();

			// getString, getInt and getDouble throw JSONException when a key is missing or cannot
			// be converted, which aborts the whole batch.
			rv.sex = json.getString(RESULT_USERSEX);
			// The name comes from the stored login name, not from the JSON.
			rv.name = username;
			rv.testtime = json.getString(RESULT_TIME);
			rv.hr = json.getInt(RESULT_USERHR);
			rv.si = json.getDouble(RESULT_USERSI);
			rv.ri = json.getDouble(RESULT_USERRI);
			rv.sdnn = json.getDouble(RESULT_USERSDNN);
			rv.tp = json.getDouble(RESULT_USERTP);
			rv.lf = json.getDouble(RESULT_USERLF);
			rv.hf = json.getDouble(RESULT_USERHF);
			rv.lfhf = json.getDouble(RESULT_USERLFHF);

			rvs.add(rv);
		}

		return rvs;
	}

	@Override
	public void onGetDetectDatas(final JSONArray resultList) {
		// Nothing is posted once the activity is finishing, so no views or dialogs are touched
		// after it closes.
		if (!isFinishing()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The success toast is shown before parsing, so it also appears when parsing
					// then fails.
					Toast.makeText(HistoryActivity.this, "历史信息下载成功！", Toast.LENGTH_SHORT).show();
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}

					// The list is cleared first so each reply replaces the earlier records instead
					// of appending to them.
					rvs.clear();

					try {
						rvs.addAll(pushResultDatas(resultList));
					} catch (JSONException e) {
						// The failure path posts a second runnable, which shows the error dialog
						// after this one returns.
						onGetDetectDatasFailed(e);
						return;
					}

					drawHistoryDatas();
				}
			});
		}
	}

	@Override
	public void onGetDetectDatasFailed(final Exception e) {
		if (!isFinishing()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					Toast.makeText(HistoryActivity.this, "历史信息下载失败！", Toast.LENGTH_SHORT).show();

					String title = HistoryActivity.this.getString(R.string.error_history_getdata_title);
					String msg = new String();
					// The exception's own message is preferred, and the string resource is used
					// when the exception or its message is null.
					if (e != null && e.getMessage() != null)
						msg = e.getMessage();
					else
						msg = HistoryActivity.this.getString(R.string.error_history_getdata_msg);
					DialogFactory.createNoListenerDialog(HistoryActivity.this, title, msg).create().show();
				}
			});
		}
	}

	/**
	 * The remaining interface callbacks do nothing here, because this screen only issues
	 * getDetectDatas.
	 */
	@Override
	public void onLogin(Object obj) {
	}

	@Override
	public void onLoginFailed(Exception e) {
	}

	@Override
	public void onLogout() {
	}

	@Override
	public void onLogoutFailed(Exception e) {
	}

	@Override
	public void onCheckAcnt(Boolean valid, String code) {
	}

	@Override
	public void onCheckAcntFailed(Exception e) {
	}

	@Override
	public void onCheckEmail(Boolean valid, String code) {
	}

	@Override
	public void onCheckEmailFailed(Exception e) {
	}

	@Override
	public void onCheckPhonel(Boolean valid, String code) {
	}

	@Override
	public void onCheckPhonelFailed(Exception e) {
	}

	@Override
	public void onUserRegist(Object result) {
	}

	@Override
	public void onUserRegistFailed(Exception e) {
	}

	@Override
	public void onGetAccountInfo(Object obj) {
	}

	@Override
	public void onGetAccountInfoFailed(Exception e) {
	}

	@Override
	public void onExceptionFailed(int exception) {
	}

	@Override
	public void onFileUploadFailed(Exception e) {
	}

	@Override
	public void onFileUpload(String fileName) {
	}

	@Override
	public void onFullUserInfo() {
	}

	@Override
	public void onFullUserInfoFailed(Exception e) {
	}

	@Override
	public void onSaveUserGllbAnswer() {
	}

	@Override
	public void onSaveUserGllbAnswerFailed(Exception e) {
	}

	@Override
	public void onSaveGllbUserInfo() {
	}

	@Override
	public void onSaveGllbUserInfoFailed(Exception e) {
	}

	@Override
	public void onGetDetectStatistics(JSONObject obj) {
	}

	@Override
	public void onGetDetectStatisticsFailed(Exception e) {
	}

	@Override
	public void onSendPhoneCode() {
	}

	@Override
	public void onSendPhoneCodeFailed(Exception e) {
	}

	@Override
	public void onAddFamilyMember(JSONObject result) {
	}

	@Override
	public void onAddFamilyMemberFailed(Exception e) {
	}

	@Override
	public void onGetFamilys(JSONArray result) {
	}

	@Override
	public void onGetFamilysFailed(Exception e) {
	}

	@Override
	public void onRelieveOneFamily() {
	}

	@Override
	public void onRelieveOneFamilyFailed(Exception e) {
	}

	@Override
	public void onUpdateFamilyCall() {
	}

	@Override
	public void onUpdateFamilyCallFailed(Exception e) {
	}

	@Override
	public void onActivateEquipment(JSONObject result) {
	}

	@Override
	public void onActivateEquipmentFailed(Exception e) {
	}

	@Override
	public void onGetActivatedEquipment(JSONArray JarrResult) {
	}

	@Override
	public void onGetActivatedEquipmentFailed(Exception e) {
	}

	@Override
	public void onResetPassword(JSONObject result) {
	}

	@Override
	public void onResetPasswordFailed(Exception e) {
	}

	@Override
	public void onGetWeekReport(JSONObject result) {
	}

	@Override
	public void onGetWeekReportFailed(Exception e) {
	}

	@Override
	public void onGetUserInfo(JSONObject result) {
	}

	@Override
	public void onGetUserInfoFailed(Exception e) {

	}
}
