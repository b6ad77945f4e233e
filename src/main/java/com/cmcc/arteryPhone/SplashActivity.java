/*
 * Shows the splash screen and decides whether to log in again with the saved account or go to
 * sign-in. onCreate loads the saved session. If the saved login flag is set, the name and password
 * are non-empty, and getIsSessionTimeOut reports true, it calls login and waits; otherwise it
 * opens ArterySignInMainActivity after WAITFOR_SPLASH milliseconds. On success, onLogin saves the
 * returned user fields and requests the activated devices. onGetActivatedEquipment stores their
 * codes in the "tag.device.key" preferences, then either finishes or opens StandbyActivity. Login
 * failures show a dialog whose button clears the login flag and returns to sign-in.
 */
package com.cmcc.arteryPhone;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.generic.CheckEmailAndPhone;
import com.cmcc.arteryPhone.generic.GenericJSONPushTool;
import com.cmcc.arteryPhone.generic.service.SocialServiceCallbackIfc;
import com.cmcc.arteryPhone.generic.ui.ArteryAlertDialogBuilder;
import com.cmcc.arteryPhone.generic.ui.DialogFactory;
import com.cmcc.arteryPhone.signIn.ArterySignInMainActivity;
import com.cmcc.arteryPhone.signIn.UserVerifySession;
import com.cmcc.arteryPhone.tech.upload.iPTAupld;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件初始化界面
 */
public class SplashActivity extends FragmentActivityBase implements SocialServiceCallbackIfc {
	/**
	 * Delay in milliseconds before the fallback move to the sign-in screen when no automatic login
	 * is started.
	 */
	protected static final int WAITFOR_SPLASH = 1000;
	protected static final int WAITFOR_THREADABORT = 1000 * 10;

	private Handler mHandler = new Handler();

	private UserInfoStore mUserInfo = null;

	private PhoneServiceUtility mSocialService = null;
	/**
	 * Read from the "fm_tag_isalive" intent extra. When true, the device-list callbacks only
	 * finish this activity instead of starting StandbyActivity.
	 */
	private boolean mIsFromAlive = false;
	/**
	 * Shared by every login-failure dialog. It clears the saved login-succeeded flag so the next
	 * start does not try an automatic login again, then opens sign-in and closes the splash.
	 */
	DialogInterface.OnClickListener loginFailedListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mUserInfo.setUserLoginSucceed(SplashActivity.this, false);
			Intent intent = new Intent(SplashActivity.this, ArterySignInMainActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		Intent intent = getIntent();
		// Defaults to false when the extra is absent.
		mIsFromAlive = intent.getBooleanExtra("fm_tag_isalive", false);
		if (mUserInfo == null) {
			mUserInfo = UserInfoStore.getInstance();
		}
		GenericJSONPushTool.initUserDisease(this);
		GenericJSONPushTool.initUserExercise(this);
		GenericJSONPushTool.initUserGender(this);
		mSocialService = new PhoneServiceUtility(this);
		// The callback must be set before login is called, because results come back through
		// onLogin and onLoginFailed on this activity.
		mSocialService.setCallback(this);
		UserVerifySession userSession = UserVerifySession.create();
		userSession.sessionLoad(this);
		long time = userSession.getServiceLoginTime(this);
		// Automatic login needs all three: the saved success flag, a non-empty name and a
		// non-empty password. If any check fails, or the timeout check below is false, control
		// falls through to the delayed sign-in.
		if (mUserInfo.getUserLoginSucceed(this) && !"".equals(userSession.getUserLoginName())
		        && !"".equals(userSession.getUserLoginPwd())) {
			if (getIsSessionTimeOut(time)) {
				String password = userSession.getUserLoginPwd();
				mSocialService.login(userSession.getUserLoginName(), password);
				iPTAupld.writeResult("Splash user login", this);
				// Returning here skips the delayed sign-in post, so the splash stays up until a
				// login callback moves on.
				return;
			}
		}

		// Fallback path: after WAITFOR_SPLASH (1000 ms) the sign-in screen opens and the splash
		// finishes.
		mHandler.postDelayed(new Runnable() {
			private ArteyApp mApp;

			@Override
			public void run() {
				Intent intent = new Intent(SplashActivity.this, ArterySignInMainActivity.class);
				startActivity(intent);
				finish();

			}
		}, WAITFOR_SPLASH);

	}

	@Override
	public void onLogin(Object object) {
		// Results that arrive after the activity has started finishing are dropped, so no UI is
		// touched on a closing screen.
		if (isFinishing())
			return;
		// Non-JSONObject results skip saving and still go on to the device request. A
		// JSONException while saving is shown as a login failure, and the method stops there.
		if (object instanceof JSONObject) {
			try {
				saveServiceUserInfo((JSONObject) object);
			} catch (JSONException e) {
				onLoginFailed(e);
				return;
			}
		}
		// Runs on the thread that created mHandler, which is where this activity was constructed,
		// so the toast and the next request run there.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
			    UserVerifySession userSession = UserVerifySession.create();
			    userSession.sessionLoad(SplashActivity.this);
			    long time = System.currentTimeMillis();
			    // Stamps the login time again after saving, also on the path where no JSON was
			    // saved.
			    userSession.setServiceLoginTime(time, SplashActivity.this);
				Toast.makeText(SplashActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				// The next step; its result arrives in onGetActivatedEquipment or
				// onGetActivatedEquipmentFailed.
				mSocialService.getActivatedEquipment();
			}
		});

	}

	/**
	 * Copies server fields into UserInfoStore and the session. Missing "id", "cmcc_uid" or
	 * "userType" keys throw JSONException to onLogin. For example, {"id":"42", "cmcc_uid":"u",
	 * "userType":1} sets user id 42 and default-member true. A null json changes nothing.
	 */
	private void saveServiceUserInfo(JSONObject json) throws JSONException {
		if (json == null) {
			return;
		}
		
		UserVerifySession userSession = UserVerifySession.create();
		userSession.sessionLoad(this);

		if (mUserInfo == null) {
			mUserInfo = UserInfoStore.getInstance();
		}
		mUserInfo.setCurrentUserName(SplashActivity.this, userSession.getUserLoginName());
		mUserInfo.setUserId(Integer.valueOf(json.getString("id")));
		mUserInfo.setCmccID(json.getString("cmcc_uid"));
		
		// Cell-phone login names are stored as the phone and e-mail login names as the e-mail; a
		// name that matches neither check is stored as the account name.
		if (CheckEmailAndPhone.isCH_twCellPhone(userSession.getUserLoginName())
		        || CheckEmailAndPhone.isCH_znCellphone(userSession.getUserLoginName())) {
			userSession.setUserLoginKey("user.phone");
			mUserInfo.setUserPhonel(userSession.getUserLoginName());

		} else if (CheckEmailAndPhone.isEmailphone(userSession.getUserLoginName())) {
		    userSession.setUserLoginKey("user.email");
			mUserInfo.setUserEmail(userSession.getUserLoginName());
		} else {
		    userSession.setUserLoginKey("user.nickName");
			mUserInfo.setUserAcnt(userSession.getUserLoginName());
		}
		long time = System.currentTimeMillis();
		userSession.setServiceLoginTime(time, this);
		// Only userType 1 marks a default member; any other number gives false.
		boolean isDefaultM = json.getInt("userType") == 1 ? true : false;
		mUserInfo.setIsDefaultMember(isDefaultM);
		
		String currentPwd = userSession.getUserLoginPwd();
        // Writes the name and password back before sessionStore, so the login key and time set
        // above are saved together with them.
        userSession.setUserLoginName(userSession.getUserLoginName());
        userSession.setUserLoginPwd(currentPwd);
        userSession.sessionStore(this);
		
		//push接口中的用户信息到sp中和uerinfostore中
		PushUserInfoJsonTool.pushUserInfoJson(json, mUserInfo, userSession, this);
	}

	@Override
	public void onLoginFailed(final Exception e) {
		if (isFinishing())
			return;
		// Tries DialogFactory.createIntentDialog first. If that returns null, a plain dialog is
		// shown with the exception message, or with the resource message when the exception or its
		// message is null. Every branch uses loginFailedListener.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ArteryAlertDialogBuilder intentDialog = DialogFactory.createIntentDialog(SplashActivity.this, e,
				        loginFailedListener);
				if (intentDialog != null) {
					intentDialog.create().show();
				} else {
					String errorTitle = getString(R.string.error_user_login_faild_title);
					String errorMsg = null;
					if ((e != null) && (e.getMessage() != null)) {
						errorMsg = e.getMessage();
						DialogFactory.createNormalDialog(SplashActivity.this, errorTitle, errorMsg, loginFailedListener)
						        .create().show();
					} else {
						errorMsg = getString(R.string.error_user_login_faild_msg);
						DialogFactory.createNormalDialog(SplashActivity.this, errorTitle, errorMsg, loginFailedListener)
						        .create().show();
					}
				}
			}
		});
	}

	@Override
	public void onLogout() {
	}

	@Override
	public void onLogoutFailed(Exception e) {
	}

	@Override
	public void onCheckAcnt(Boolean isExist, String msg) {
	}

	@Override
	public void onCheckAcntFailed(Exception e) {
	}

	@Override
	public void onCheckEmail(Boolean isExist, String msg) {
	}

	@Override
	public void onCheckEmailFailed(Exception e) {
	}

	@Override
	public void onCheckPhonel(Boolean isExist, String msg) {
	}

	@Override
	public void onCheckPhonelFailed(Exception e) {
	}

	@Override
	public void onUserRegist(Object object) {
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
	public void onExceptionFailed(int errorCode) {
	}

	@Override
	public void onFileUploadFailed(Exception e) {
	}

	@Override
	public void onFileUpload(String mFilePath) {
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
	public void onSendPhoneCode() {
	}

	@Override
	public void onSendPhoneCodeFailed(Exception e) {
	}

	@Override
	public void onAddFamilyMemberFailed(Exception e) {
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
	public void onGetFamilys(JSONArray json) {
	}

	@Override
	public void onAddFamilyMember(JSONObject result) {
	}

	@Override
	public void onActivateEquipment(JSONObject result) {
	}

	@Override
	public void onActivateEquipmentFailed(Exception e) {
	}

	/**
	 * @param strList
	 *            设备ID号
	 */
	public void sortDeviceID(List<String> strList) {
		// Saves the list as device.id0, device.id1, … plus device.size. For example, ["A","B"]
		// writes device.id0=A, device.id1=B and device.size=2. Keys from a longer earlier list
		// stay, but readers stop at device.size. commit writes synchronously.
		SharedPreferences sp = getSharedPreferences("tag.device.key", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		int pos;
		for (pos = 0; pos < strList.size(); pos++) {
			String key = "device.id" + String.valueOf(pos);
			editor.putString(key, strList.get(pos));
		}
		editor.putInt("device.size", pos);
		editor.commit();
	}

	@Override
	public void onGetActivatedEquipment(final JSONArray result) {
		if (isFinishing()) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The array is parsed again from its string form, and each element's "code"
				// becomes one stored device id.
				String resultList = result.toString();
				List<String> listString = new ArrayList<String>();
				try {
					JSONArray jsonList = new JSONArray(resultList);
					for (int pos = 0; pos < jsonList.length(); pos++) {
						String deviceId = jsonList.getJSONObject(pos).getString("code");
						listString.add(deviceId);
					}
				} catch (JSONException e) {
					onGetAccountInfoFailed(e);
				}
				sortDeviceID(listString);
				// Coming from the alive path, the splash only closes. Otherwise the standby screen
				// opens.
				if (mIsFromAlive) {
					finish();
				} else {
					Intent intent = new Intent(SplashActivity.this, StandbyActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

	}

	@Override
	public void onGetActivatedEquipmentFailed(Exception e) {
		if (isFinishing()) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// On failure no device list is written; the same navigation as the success path
				// follows.
				if (mIsFromAlive) {
					finish();
				} else {
					Intent intent = new Intent(SplashActivity.this, StandbyActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

	}

	@Override
	public void onResetPassword(JSONObject result) {
	}

	@Override
	public void onResetPasswordFailed(Exception e) {
	}

	@Override
	public void onSaveGllbUserInfo() {
	}

	@Override
	public void onSaveGllbUserInfoFailed(Exception e) {
	}

	@Override
	public void onGetDetectDatas(JSONArray resultList) {
	}

	@Override
	public void onGetDetectDatasFailed(Exception e) {
	}

	@Override
	public void onGetDetectStatistics(JSONObject result) {
	}

	@Override
	public void onGetDetectStatisticsFailed(Exception e) {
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
