/*
 * Shows a weekly health report screen. Each time the screen resumes, it shows a progress dialog
 * that cannot be cancelled, warns if there is no network, and asks PhoneServiceUtility for the
 * report keyed by a Saturday timestamp. The service reports back through callback methods, and
 * each callback posts its view work to mHandler. A success fills in the report period, the
 * nickname and four signed change values with up or down arrows, or shows the error views when err
 * is nonzero. A failure closes the progress dialog and shows an error dialog. Login callbacks save
 * the returned user into UserInfoStore and the session, or send the user back to sign-in.
 */
package com.cmcc.arteryPhone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.generic.CheckEmailAndPhone;
import com.cmcc.arteryPhone.generic.ui.ArteryAlertDialogBuilder;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
import com.cmcc.arteryPhone.generic.ui.DialogFactory;
import com.cmcc.arteryPhone.signIn.ArterySignInMainActivity;
import com.cmcc.arteryPhone.signIn.ServiceActivityBase;
import com.cmcc.arteryPhone.signIn.UserVerifySession;
import com.cmcc.arteryPhone.tech.upload.iPTAupld;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.arteryPhone.wheel.widget.History3Activity;
import com.cmcc.phone.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class WeekReportActivity extends ServiceActivityBase implements View.OnClickListener{

	private PhoneServiceUtility mSocialService;
	private ArteryProgressbarDialog mProgressDialog;
	/**
	 * Created with the activity, so it is bound to the looper of the thread that built it. That is
	 * the UI thread, so the Runnables posted by the callbacks can touch views.
	 */
	private Handler mHandler = new Handler();
	private UserInfoStore mUserInfo = null;
	View errorLy;//出错时显示的错误提示View
	View errorlay;//出错时显示的错误提示View
	/**
	 * Formats to seconds, so the date sent for the report also carries the current time of day.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * These four hold the values from the last successful report. They are written only in the
	 * success branch of onGetWeekReport and are read there to pick each arrow.
	 */
	double subSi;
	double subRi;
	double subSdnn;
	double subBalance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		InitView();
	}

	/**
	 * Binds every view and sets the listeners. The back icon, back text and history text all go to
	 * onClick.
	 */
	private void InitView() {
		setContentView(R.layout.activity_weekreport);

		IvBack=(ImageView) findViewById(R.id.iv_back);
		TvBack=(TextView) findViewById(R.id.textView2);
		TvData=(TextView) findViewById(R.id.tv_data);	
		tvTitledate =(TextView) findViewById(R.id.title1);
		tvUserinfo=(TextView) findViewById(R.id.userinfo);
		linearLayout1=(LinearLayout) findViewById(R.id.contentLay);
		errorLy = findViewById(R.id.errorLy);
		errorlay = findViewById(R.id.errorlay);

		IvBack.setOnClickListener(this);
		TvData.setOnClickListener(this);
		TvBack.setOnClickListener(this);
		tvTitle1 =(TextView) findViewById(R.id.titleTextView1);
		tvDesc1 = (TextView) findViewById(R.id.descTextView1);
		tvTitle2 =(TextView) findViewById(R.id.titleTextView2);
		tvDesc2 = (TextView) findViewById(R.id.descTextView2);
		tvTitle3 =(TextView) findViewById(R.id.titleTextView3);
		tvDesc3 = (TextView) findViewById(R.id.descTextView3);
		tvTitle4 =(TextView) findViewById(R.id.titleTextView4);
		tvDesc4 = (TextView) findViewById(R.id.descTextView4);
		tvTitle5 =(TextView) findViewById(R.id.titleTextView5);
		tvDesc5 = (TextView) findViewById(R.id.descTextView5);
		tvTitle6 =(TextView) findViewById(R.id.titleTextView6);
		tvDesc6 = (TextView) findViewById(R.id.descTextView6);
		tvTitle7 =(TextView) findViewById(R.id.titleTextView7);
		tvDesc7 = (TextView) findViewById(R.id.descTextView7);
	}

	//获取周报告的后台数据
	private void InitRepaortData() {
		// A new service object and callback are made on every resume, and onLogin later reuses the
		// latest one.
		mSocialService = new PhoneServiceUtility(this);
		mSocialService.setCallback(this);
		String date=initInputDate();
		mSocialService.getWeekReport(date);
	}

	//初始化传人的参数
	private String initInputDate() {
		// Calendar numbers days Sunday=1 through Saturday=7 in every locale. When the week starts
		// on Sunday, this maps them to Monday=1 through Sunday=7, so Saturday becomes 6. For
		// example, Sunday goes 1 -> 0 -> 7. The report's week runs Sunday to Saturday, so the
		// calendar's week is set to start on Sunday whatever the locale.
		boolean isFirstSunday = true;
		String dateParm="";//最终的参数时间
		Calendar now = Calendar.getInstance();
		now.setFirstDayOfWeek(Calendar.SUNDAY);
		System.out.println("Now>>>>>>"+sdf.format(now.getTime()));  
		if(now.getFirstDayOfWeek() != Calendar.SUNDAY) {
			isFirstSunday = false;
		}
		// DAY_OF_WEEK is read before any field is set, so it reflects the current moment.
		int weekDay = now.get(Calendar.DAY_OF_WEEK);
		if(isFirstSunday) {
			weekDay = weekDay - 1;
			if(weekDay == 0) weekDay = 7;
		}
		System.out.println("weekDay>>>>>>"+weekDay);
		// Only Saturday (6 after the remap) sends today's timestamp. Every other day, including
		// Sunday (7), asks for last Saturday.
		if(weekDay==6){//今天为周六
			dateParm =sdf.format(now.getTime()) ;
		}else if(weekDay<6||weekDay>6){//其他日期取上周六
			dateParm = getLastWeekSatday();
		}
		System.out.println("dateParm>>>>>>"+dateParm);
		return dateParm;
	}

	
	//获取上周六的日期
	private String getLastWeekSatday() {

		Calendar cal = Calendar.getInstance();
		// Going back 7 days and then setting Saturday gives the Saturday of last week's calendar
		// week. With Sunday-start weeks, set here whatever the locale, from Sunday this lands on
		// the day before. From Wednesday it lands on the Saturday four days earlier.
		cal.setFirstDayOfWeek(Calendar.SUNDAY);
		cal.add(Calendar.DATE, -7);			
		// Setting DAY_OF_WEEK after add is resolved within the week of the shifted date. The time
		// of day stays the current one.
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		String saturday = sdf.format(cal.getTime());
		System.out.println(saturday);
		return saturday;
	}

	//实现header中三个按钮的点击事件的响应函数
	@Override
	public void onClick(View v) {
		// The back icon and the back text share one case.
		switch (v.getId()) {
		case R.id.iv_back://返回待检测界面
		case R.id.textView2:
			// Standby is started without finishing this activity, so this screen stays on the back
			// stack.
			Intent standbyIntent =new Intent(this, StandbyActivity.class);
			startActivity(standbyIntent);
			break;
		case R.id.tv_data://查看历史记录
			Intent historyIntent = new Intent(this, History3Activity.class);
			startActivity(historyIntent);
			break;

		default:
			break;
		}	

	}

	//activity获取焦点时获取后台数据
	@Override
	protected void onResume() {
		super.onResume();
		// A new progress dialog is built on every resume. onGetWeekReport, onGetWeekReportFailed
		// and the offline dialog's button dismiss whichever one is current.
		mProgressDialog = new ArteryProgressbarDialog(this);
		mProgressDialog
		.setMessage(getString(R.string.generic_msg_processing_now));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		// The offline dialog does not stop the request below. Its only button closes the
		// progress dialog and finishes the activity.
		if (!isNetworkConnected(this)) {
			// 网络未连接时弹出提示
			dialog();
			} 
		InitRepaortData();
	}
	//如果网络没有链接
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.error_intent_msg));
		builder.setTitle(getText(R.string.error_intent_title));
		// The dialog built by create() here is discarded. show() below builds and shows its own
		// dialog, which includes the positive button added afterwards.
		builder.create();
		builder.setPositiveButton(getText(R.string.generic_back_button_msg),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				WeekReportActivity.this.finish();
			}
		});
		// The dialog cannot be dismissed by back or an outside touch, so the button is the only
		// way out of this screen.
		builder.setCancelable(false);
		builder.show();
	}
	
	//判断网络是否连接
	private static boolean isNetworkConnected(Context context) {
		// 获取网络连接管理对象
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 判断当前网络连接是否可用
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

		// If there is no active network at all, the result is false rather than an exception.
		return mNetworkInfo != null ? mNetworkInfo.isAvailable() : false;
	}

	//请求数据成功后的回调
	@Override
	public void onGetWeekReport(final JSONObject result)
			throws JSONException {
		// The view updates below run on the UI thread through mHandler, whatever thread delivered
		// the result.
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();

				}
				try {

					// Every key read before the err check (err, nickName, startTime, endTime) must
					// be present even for an error result. Otherwise getInt or getString throws,
					// and the failure path runs instead.
					int errorCode = result.getInt("err");			
					String nickName = result.getString("nickName");					
					String snickNameFormat = getResources().getString(R.string.userinfo);
					nickName =String.format(snickNameFormat, nickName);
					String startTime = result.getString("startTime");
					String endTime =result.getString("endTime");											
					// This assumes a "yyyy-MM-dd…" string. Characters 5–6 are the month and 8–9
					// the day, so each end becomes month + month unit + day + day unit. A string
					// shorter than 10 characters throws StringIndexOutOfBoundsException, which the
					// JSONException catch does not handle.
					startTime = startTime.substring(5,7)+getText(R.string.userinfo_month_unit)+startTime.substring(8,10)+getText(R.string.userinfo_date_unit);
					endTime =endTime.substring(5,7)+getText(R.string.userinfo_month_unit)+endTime.substring(8,10)+getText(R.string.userinfo_date_unit);
					String period=startTime+"-"+endTime;
					String sdateFormat = getResources().getString(R.string.detection_direction);
					period=String.format(sdateFormat, period);
					tvTitledate.setText(period);
					tvUserinfo.setText(nickName);					
					// On error, only the first four descriptions get the error text and lose their
					// arrows. The period and nickname set above still show.
					if(errorCode!=0){//error处理不为零
						errorLy.setVisibility(View.VISIBLE);
						errorlay.setVisibility(View.VISIBLE);
						tvDesc1.setText(getText(R.string.error_data));
						tvDesc2.setText(getText(R.string.error_data));
						tvDesc3.setText(getText(R.string.error_data));
						tvDesc4.setText(getText(R.string.error_data));
						tvDesc1.setCompoundDrawables(null, null, null, null);
						tvDesc2.setCompoundDrawables(null, null, null, null);
						tvDesc3.setCompoundDrawables(null, null, null, null);
						tvDesc4.setCompoundDrawables(null, null, null, null);

					}else{
						errorLy.setVisibility(View.GONE);
						errorlay.setVisibility(View.GONE);

						// Gives at least one integer digit and exactly two decimals, so 0.5 shows
						// as "0.50" and -3.1 as "-3.10".
						DecimalFormat df=new DecimalFormat("##0.00");

						subSi = result.getDouble("subSi");//间隔的均值与均值的百分比
						subRi = result.getDouble("subRi");//间隔的sd
						subSdnn = result.getDouble("subSdnn");//sdnn(心率变异性)增长比重
						subBalance = result.getDouble("subBalance");//自身调节
						tvDesc1.setText(df.format(subSi)+" m/s");

						tvDesc2.setText(df.format(subRi)+" m/s");
						tvDesc3.setText(df.format(subSdnn)+" m/s");
						tvDesc4.setText(df.format(subBalance)+" m/s");
						int id;
						// Only a strictly positive change gets the up arrow. Zero and negative
						// values both show the down arrow.
						id=	(subSi > 0)?R.drawable.arrow_up:R.drawable.arrow_dowm;
						tvDesc1.setCompoundDrawablePadding(15); //--设置图片和text之间的间距
						// The arrow is a resource id placed at the right end of the text. The 15
						// px padding set just before separates it from the number.
						tvDesc1.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);
						id=	(subRi >0)?R.drawable.arrow_up:R.drawable.arrow_dowm;
						tvDesc2.setCompoundDrawablePadding(15); //--设置图片和text之间的间距
						tvDesc2.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);
						id = (subSdnn >0)?R.drawable.arrow_up:R.drawable.arrow_dowm;
						tvDesc3.setCompoundDrawablePadding(15); //--设置图片和text之间的间距
						tvDesc3.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);
						id=(subBalance >0)?R.drawable.arrow_up:R.drawable.arrow_dowm;
						tvDesc4.setCompoundDrawablePadding(15); //--设置图片和text之间的间距
						tvDesc4.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);

					}
				} catch (JSONException e1) {
					// A missing or mistyped key goes down the same path as a request failure,
					// including its log write and error dialog.
					WeekReportActivity.this.onGetWeekReportFailed(e1);
				}
			}
		});

	}
	//获取不到后台数据时的处理
	@Override
	public void onGetWeekReportFailed(final Exception e) {
		// Same posting as the success callback. The progress dialog cannot be cancelled, so only
		// these callbacks and the offline dialog's button close it. Once the activity is finishing
		// no error dialog is shown.
		if (isFinishing()) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// Records the failure through iPTAupld before the dialog is shown. A null
				// exception is written as the text "null".
				iPTAupld.writeResult(
						"onGetWeekReportFailed :\ufffd\ufffd" + (e != null ? e.getMessage() : null),
						WeekReportActivity.this);
				// 提示错误信息
				String title = getString(R.string.standby_device_text_item);
				String msg = new String();
				// The exception's own message is preferred. The string resource is used only when
				// there is no exception or it has no message.
				if (e != null && e.getMessage() != null) {
					msg = e.getMessage();
				} else {
					msg = getString(R.string.user_device_activited_error_msg);
				}
				showErrorDialog(title, msg, WeekReportActivity.this);
			}
		});
	}

	@Override
	public void onLogin(Object object) {
		// A login result that arrives after the activity began finishing is ignored, so nothing is
		// saved and nothing is requested.
		if (isFinishing()) {
			return;
		}
		// Only a JSONObject result is saved. Any other object still gets the session refresh and
		// the equipment request below.
		if (object instanceof JSONObject) {
			try {
				saveServiceUserInfo((JSONObject) object);
			} catch (JSONException e) {
				// A save that throws on a missing key is reported as a login failure, and the
				// success steps are skipped.
				onLoginFailed(e);
				return;
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The session is reloaded from storage, after saveServiceUserInfo has stored it,
				// before the login time is stamped again.
				UserVerifySession userSession = UserVerifySession.create();
				userSession.sessionLoad(WeekReportActivity.this);
				long time = System.currentTimeMillis();
				userSession.setServiceLoginTime(time, WeekReportActivity.this);
				Toast.makeText(WeekReportActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				// Uses the service object created by the last onResume.
				mSocialService.getActivatedEquipment();
				}
		});

	}
	/**
	 * Copies the server's user fields and the session's login name into UserInfoStore and the
	 * session, then stores the session. A null json does nothing.
	 */
	private void saveServiceUserInfo(JSONObject json) throws JSONException {
		if (null != json) {
			// save session
			UserVerifySession userSession = UserVerifySession.create();
			userSession.sessionLoad(this);
			if (null == mUserInfo)
				mUserInfo = UserInfoStore.getInstance();
			// <user-info>
			String id = json.getString("id");
			String name = userSession.getUserLoginName();
			// store user information
			mUserInfo.setCurrentUserName(this, name);
			// The id arrives as a string and is parsed as an integer.
			mUserInfo.setUserId(Integer.valueOf(id));
			String cmccid = json.getString("cmcc_uid");
			mUserInfo.setCmccID(cmccid);
			// The login key is chosen by the form of the name. The two phone checks are tried
			// first, then email, and anything else is treated as a nickname.
			if (CheckEmailAndPhone.isCH_twCellPhone(name)
					|| CheckEmailAndPhone.isCH_znCellphone(name)) {
				// set as Login name
				userSession.setUserLoginKey("user.phone");
				mUserInfo.setUserPhonel(name);
			} else if (CheckEmailAndPhone.isEmailphone(name)) {
				userSession.setUserLoginKey("user.email");
				mUserInfo.setUserEmail(name);
			} else {
				userSession.setUserLoginKey("user.nickName");
				mUserInfo.setUserAcnt(name);
			}
			long time = System.currentTimeMillis();
			userSession.setServiceLoginTime(time, this);
			// Only a userType of exactly 1 marks a default member.
			boolean flag = json.getInt("userType") == 1;
			mUserInfo.setIsDefaultMember(flag);
			// 用于用户默认登录密码保存
			String currentPwd = userSession.getUserLoginPwd();
			userSession.setUserLoginName(name);
			userSession.setUserLoginPwd(currentPwd);
			userSession.sessionStore(this);
			// <user-space>
			PushUserInfoJsonTool.pushUserInfoJson(json, mUserInfo, userSession,
					this);
		}
		
	}
	@Override
	public void onLoginFailed(final Exception e) {
		if (isFinishing()) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// createIntentDialog may return null. In that case a plain dialog is built, using
				// the exception's message or a fallback string.
				ArteryAlertDialogBuilder dialog = DialogFactory
						.createIntentDialog(WeekReportActivity.this, e,
								loginFailedListener);
				if (null != dialog) {
					dialog.create().show();
				} else {
					String title = getString(R.string.error_user_login_faild_title);
					if (null != e && null != e.getMessage()) {
						DialogFactory
								.createNormalDialog(WeekReportActivity.this,
										title, e.getMessage(),
										loginFailedListener)
								.create().show();
					} else {
						String msg = getString(R.string.error_user_login_faild_msg);
						DialogFactory.createNormalDialog(
								WeekReportActivity.this, title, msg,
								loginFailedListener)
								.create().show();
					}
				}
			}
		});
	}
	/**
	 * Shared by every login-failure dialog. It clears the login-succeeded flag, opens sign-in and
	 * finishes this activity, so the user cannot return to the report.
	 */
	DialogInterface.OnClickListener loginFailedListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The store is fetched lazily because this can run before saveServiceUserInfo has ever
			// set mUserInfo.
			if (null == mUserInfo)
				mUserInfo = UserInfoStore.getInstance();
			mUserInfo.setUserLoginSucceed(WeekReportActivity.this, false);
			Intent intent = new Intent(WeekReportActivity.this,ArterySignInMainActivity.class);
			startActivity(intent);
			finish(); // 结束
		}
	};
	private ImageView IvBack;
	private ImageView Iv1;
	private ImageView Iv2;
	private ImageView Iv3;

	private LinearLayout linearLayout1;
	private LinearLayout linearLayout3;
	private ImageView Iv4;


	/**
	 * tvDesc1 to tvDesc4 receive subSi, subRi, subSdnn and subBalance in that order, or the error
	 * text.
	 */
	private TextView tvTitle1;
	private TextView tvDesc1;

	private TextView tvTitle2;
	private TextView tvDesc2;

	private TextView tvTitle3;
	private TextView tvDesc3;

	private TextView tvTitle4;
	private TextView tvDesc4;
	private TextView tvTitle5;
	private TextView tvDesc5;
	private TextView tvTitle6;
	private TextView tvDesc6;
	private TextView tvTitle7;
	private TextView tvDesc7;
	private TextView TvData;
	private TextView TvBack;
	private TextView tvTitledate;
	private TextView tvUserinfo;
}
