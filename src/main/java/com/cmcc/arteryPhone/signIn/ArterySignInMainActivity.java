/*
 * Shows the sign-in entry screen with buttons for phone login, QQ login and registration, and
 * tries a stored phone login as soon as it is created. Each button builds a new service object,
 * registers it with the base class and makes this activity its callback. Phone login and
 * registration then open their own screens, while QQ login starts at once. A successful login
 * marks the user as logged in, pushes the user JSON, opens the standby screen and closes this one.
 * For QQ, account info is also requested and saved before the gender screen opens. Failures are
 * posted to the handler and shown as dialogs.
 */
package com.cmcc.arteryPhone.signIn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.cmcc.arteryPhone.PushUserInfoJsonTool;
import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.ServiceUtility.QQServiceUtility;
import com.cmcc.arteryPhone.StandbyActivity;
import com.cmcc.arteryPhone.generic.ui.ArteryAlertDialogBuilder;
import com.cmcc.arteryPhone.generic.ui.DialogFactory;
import com.cmcc.arteryPhone.userInfoManage.UserInfoGenderSelectActivity;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;

import org.json.JSONException;
import org.json.JSONObject;

// User login main activity view.
public class ArterySignInMainActivity extends ServiceActivityBase {
	private Button mUserLoginBtn = null;
	private Button mUserRegisterBtn = null;
	private ImageButton mUserQQloginBtn = null;
	/**
	 * Built with the activity, so the runnables posted from service callbacks run on that thread's
	 * looper, where dialogs and screens can be opened.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Filled from the UserInfoStore singleton in onCreate, or in saveQQUserInfo if it is still
	 * null there.
	 */
	private UserInfoStore mUserInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (mUserInfo == null) {
			mUserInfo = UserInfoStore.getInstance();
			// Try to login automatically by the instance that stored values in SharedPreferences.
		}
		// The stored flag set by onLogin decides the automatic login, which reuses the name and
		// password that the saved session loads. The request starts before the layout exists, and
		// its result arrives through the same callbacks as a manual login.
		if (mUserInfo.getUserLoginSucceed(this)) {
			UserVerifySession session = UserVerifySession.create();
			session.sessionLoad(this);
			mSocialService = new PhoneServiceUtility(this);
			mSocialService.setCallback(this);
			mSocialService.login(session.getUserLoginName(),
								 session.getUserLoginPwd());
		}

		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView adds content, so these two
		// calls must stay in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.user_login_main_layout);

		// First step, initialize views.
		addViewOfActivity();
	}
	
	// Set views.
	private void addViewOfActivity() {
		mUserLoginBtn = (Button) findViewById(R.id.user_main_login_btn);
		mUserRegisterBtn = (Button) findViewById(R.id.user_main_register_btn);
		mUserQQloginBtn = (ImageButton)findViewById(R.id.user_main_login_qq_btn);
		
		// set callbacks.
		setOnUserLoginBtnListener();
		setOnUserQQLoginBtnListener();
		setOnUserRegisterBtnListener();
	}
	
	// set QQ login button callback.
	private void setOnUserQQLoginBtnListener() {
		mUserQQloginBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mSocialService = new QQServiceUtility(ArterySignInMainActivity.this);
				setServiceObj(mSocialService);
				mSocialService.setCallback(ArterySignInMainActivity.this);
				// No credentials are passed, so the QQ service object must gather them through its
				// own flow. Its result comes back through onActivityResult.
				mSocialService.login(null,null);
			}
		});
	}

	// set login button callback.
	private void setOnUserLoginBtnListener() {
		// Only this button is null-checked. The other two listeners call setOnClickListener on
		// their buttons directly.
		if (mUserLoginBtn != null) {
			mUserLoginBtn.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					// The service is only prepared here. The login call itself is left to
					// UserLoginActivity.
					mSocialService = new PhoneServiceUtility(ArterySignInMainActivity.this);
					setServiceObj(mSocialService);
					mSocialService.setCallback(ArterySignInMainActivity.this);
					
					Intent loginIntent = new Intent(ArterySignInMainActivity.this, 
												    UserLoginActivity.class);
					startActivity(loginIntent);
				}
			});
		}
	}

	// set register button callbacks.
	private void setOnUserRegisterBtnListener() {
		mUserRegisterBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mSocialService = new PhoneServiceUtility(ArterySignInMainActivity.this);
				mSocialService.setCallback(ArterySignInMainActivity.this);
				setServiceObj(mSocialService);
				Intent registerIntent = new Intent(ArterySignInMainActivity.this, 
												   PersonDataProtectionLawActivity.class);
				startActivity(registerIntent);
			}
		});
	}

	@Override
	public void onLogin(Object object) {
		// The flag is stored before the finishing check, so the next onCreate tries an automatic
		// login even when this screen was already closing.
		if (mUserInfo != null) {
			mUserInfo.setUserLoginSucceed(this, true);
		}
		
		if (!isFinishing()) {
			// Only a QQ login with a JSON result asks for account info. The answer arrives later
			// in onGetAccountInfo.
			if ((object instanceof JSONObject)
				&& (mSocialService instanceof QQServiceUtility)) {
				((QQServiceUtility)mSocialService).getUserInfo();
			}
			// The result is cast to JSONObject here whichever service answered.
			PushUserInfoJsonTool.pushUserInfoJson((JSONObject)object, 
												   mUserInfo, 
												   null, 
												   this);
			Intent intent = new Intent(this,
									   StandbyActivity.class);
		    startActivity(intent);
		    this.finish();
		}
	}

	@Override
	public void onLoginFailed(final Exception e) {
		if (!isFinishing()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The factory's dialog is preferred. When it returns null for this exception,
					// a generic QQ login error built from resource strings is shown instead.
					ArteryAlertDialogBuilder dialog = 
						DialogFactory.createIntentNormalDialog(ArterySignInMainActivity.this,
															   e);
					
					if (dialog != null) {
						dialog.create().show();
					} else {
						String title = getString(R.string.error_user_qq_login_faild_title);
						String message = getString(R.string.error_user_qq_login_faild_msg);
						showErrorDialog(title, message, ArterySignInMainActivity.this);
					}
				}
			});
		}
	}
	
	private static final String QQ_NICK_NAME_KEY = "nickname";
	private static final String QQ_GENDER_KEY = "gender";
	public static final String IS_FROM_SIGNIN_ACTIVITY = "is_from_signin_activity";
	private String INTENT_KEY = "intent_from_key";
	@Override
	public void onGetAccountInfo(Object obj) {
		// onLogin has already finished this screen when the info arrives, so it is saved and the
		// gender screen opened all the same.
		if (obj instanceof JSONObject) {
			// If a key is missing, the failure dialog is shown and the method returns, so the
			// gender screen is not opened.
			try {
				saveQQUserInfo((JSONObject)obj);
			} catch (JSONException e) {
				onGetAccountInfoFailed(e);
				
				return;
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent loginIntent = new Intent(ArterySignInMainActivity.this, 
						   			     		UserInfoGenderSelectActivity.class);
				// Tells the gender screen it was opened from sign-in, using INTENT_KEY as the
				// extra name.
				loginIntent.putExtra(INTENT_KEY, IS_FROM_SIGNIN_ACTIVITY);
				startActivity(loginIntent);
			}
		});
	}
	
	@Override
	public void onGetAccountInfoFailed(Exception e) {
		if (!isFinishing()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String title = getString(R.string.error_user_qq_info_faild_title);
					String message = getString(R.string.error_user_qq_info_faild_msg);
					showErrorDialog(title, message, ArterySignInMainActivity.this);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// A successful result is passed on only when the current service is the QQ one. For a
			// phone service it is ignored.
			if (mSocialService instanceof QQServiceUtility) {
				((QQServiceUtility)mSocialService).activity_onActivityResult(requestCode, resultCode, data);
			}
		} else {
			// Only a cancel shows the internal error. Any other non-OK result code is ignored.
			if (resultCode == Activity.RESULT_CANCELED) {
				String title = getString(R.string.error_internal_title);
				String message = getString(R.string.error_internal_msg);
				showErrorDialog(title,
								message,
								this);
			}
		}
	}

	@Override
	public void onExceptionFailed(final int errMsgId) {
		if (!isFinishing()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String title = new String();
					String msg = new String();
					// Each known error id picks a title and message pair, and several ids share a
					// title. For example, ERROR_ACCOUNT_TOKEN_PAST_DUE_ID and
					// ERROR_ACCOUNT_TOKEN_INTERNAL_ID both use the account-failure title with
					// different messages. Any other id falls to the generic internal error, so the
					// empty strings set above are always replaced.
					switch (errMsgId) {
					case ERROR_CODE_TIME_OUT_ID:
						title = getString(R.string.error_qq_internet_time_out_title);
						msg = getString(R.string.error_qq_internet_time_out_msg);
						break;
					case ERROR_CODE_CANCEL_ID:
						title = getString(R.string.error_user_qq_service_faild_title);
						msg = getString(R.string.error_qq_cancel_out_msg);
						break;
					case ERROR_ACCOUNT_TOKEN_PAST_DUE_ID:
						title = getString(R.string.error_qq_account_faild_title);
						msg = getString(R.string.error_qq_account_faild_msg);
						break;
					case ERROR_ACCOUNT_TOKEN_INTERNAL_ID:
						title = getString(R.string.error_qq_account_faild_title);
						msg = getString(R.string.error_qq_account_other_msg);
						break;
					case ERROR_CODE_SERVCIE_BUSY_ID:
						title = getString(R.string.error_user_qq_service_faild_title);
						msg = getString(R.string.error_user_qq_service_busy_msg);
						break;
					case ERROR_CODE_LOGIN_AGIN_ID:
						title = getString(R.string.error_user_qq_service_faild_title);
						msg = getString(R.string.error_user_qq_login_agin_msg);
						break;
					case ERROR_CODE_SERVICE_INTERNAL_ID:
						title = getString(R.string.error_user_qq_service_faild_title);
						msg = getString(R.string.error_internal_msg);
						break;
					default:
						title = getString(R.string.error_internal_title);
						msg = getString(R.string.error_internal_msg);
						break;
					}
					showErrorDialog(title,
									msg,
									ArterySignInMainActivity.this);
				}
			});
		}
	}

	private void saveQQUserInfo(JSONObject json) throws JSONException {
		// A null object saves nothing and throws nothing.
		if (json != null) {
			if (mUserInfo == null) {
				mUserInfo = UserInfoStore.getInstance();
			}
			
			// getString throws JSONException when a key is absent. Both keys are read before
			// anything is written, so a missing key leaves the store unchanged.
			String gender = json.getString(QQ_GENDER_KEY);
			String name = json.getString(QQ_NICK_NAME_KEY);

			// The nickname is used as the account name, the current user name and the value stored
			// under "admin_info_pref". For nickname "Lee", all three become "Lee".
			mUserInfo.setUserAcnt(name);
			mUserInfo.setUserGender(gender);
			mUserInfo.setCurrentUserName(this, name);
			mUserInfo.infoStore(this,
								"admin_info_pref", 
								name);
		}
	}
}
