/*
 * Handles the second step of phone registration. On start it requests an SMS code for the number
 * from the launching intent and runs a 60-second countdown on the resend button through mHandler
 * message 1. The register button sends the typed code and the SHA-hashed password to the phone
 * service. The service replies through the onSendPhoneCode, onUserRegist and failure callbacks,
 * which route their UI work through mHandler. On success, saveUserInfo writes the server-assigned
 * id, phone and hashed password into UserInfoStore and a UserVerifySession, and then the
 * gender-selection screen opens.
 */
package com.cmcc.arteryPhone.signIn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.arteryPhone.PushUserInfoJsonTool;
import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.generic.AuthUtl;
import com.cmcc.arteryPhone.generic.service.SocialServiceIfc;
import com.cmcc.arteryPhone.generic.ui.ArteryAlertDialogBuilder;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
import com.cmcc.arteryPhone.generic.ui.DialogFactory;
import com.cmcc.arteryPhone.userInfoManage.UserInfoGenderSelectActivity;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterPhoneVerifyActivity extends ServiceActivityBase {
	public static final String INTENT_PHONENUB_KEY = "intent_phone_key";
	public static final String INTENT_USER_PASSWORD_KEY = "intent_user_password_key";
	/**
	 * Seconds left in the resend countdown. Each send resets it to 60, each message-1 tick takes
	 * one off, and the send button is re-enabled when it reaches zero.
	 */
	private int TimeReclen = 60;
	private Context mContext = null;
	private Button mSendSmsBtn = null;
	private String mPhoneNum = null;
	private ArteryProgressbarDialog mProgressDialog = null;
	/**
	 * Plain password from the launching intent. It is hashed when the registration request is sent
	 * and hashed again in saveUserInfo.
	 */
	private String mUserPwd = new String();
	/**
	 * Stays null until saveUserInfo runs, so a failure callback that comes before a successful
	 * registration skips the login flag.
	 */
	private UserInfoStore mUserInfo = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_phone_msg_over_layout);
		mContext = this;
		// The field comes from ServiceActivityBase and is built here only if the base class left
		// it null. Registering the callback routes every service reply to this activity.
		if (mSocialService == null) {
			mSocialService = new PhoneServiceUtility(UserRegisterPhoneVerifyActivity.this);
		}
		mSocialService.setCallback(UserRegisterPhoneVerifyActivity.this);
		Context context = UserRegisterPhoneVerifyActivity.this;
		String titleStr = context.getString(R.string.user_register_send_sms_title);
		mPhoneNum = getIntent().getStringExtra(INTENT_PHONENUB_KEY);
		mUserPwd =  getIntent().getStringExtra(INTENT_USER_PASSWORD_KEY);
		((TextView)findViewById(R.id.sendsms_phone_title)).setText(titleStr + mPhoneNum);
		addViewOfActivity();
		((PhoneServiceUtility)mSocialService).sendPhoneCode(mPhoneNum, true);
		mSendSmsBtn.setEnabled(false);
		// Stays disabled until the code field's text watcher fires.
		findViewById(R.id.user_register_button).setEnabled(false);
		Message message = new Message();
		message.what = 1;
		// The first tick comes after 1000 ms. With TimeReclen at 60 it shows 59, and after 60
		// ticks (about a minute) the send button is enabled again.
		mHandler.sendMessageDelayed(message, 1000);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks and posted runnables so none of them touch views after the
		// activity is gone.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	private void addViewOfActivity() {
		mSendSmsBtn = (Button) findViewById(R.id.user_send_sms_button);
		mSendSmsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mSendSmsBtn.setEnabled(false); // 倒计时结束前不能再发送
				((PhoneServiceUtility)mSocialService).sendPhoneCode(mPhoneNum, true);
				// The button is only re-enabled when the previous countdown has reached zero, so
				// no older tick is pending here and a single chain of ticks runs.
				TimeReclen = 60;
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessageDelayed(message, 1000);
			}
		});
		
		findViewById(R.id.user_register_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The dialog cannot be cancelled by the user, so only the result callbacks dismiss
				// it.
				mProgressDialog = new ArteryProgressbarDialog(UserRegisterPhoneVerifyActivity.this);
				mProgressDialog.setMessage(getString(R.string.generic_msg_processing_now));
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				String code = ((EditText)findViewById(R.id.register_sms_id_edit)).getText().toString();
				// The password is hashed with AuthUtl "sha" before it is sent. A hashing exception
				// goes to onUserRegistFailed, which dismisses the progress dialog.
				try {
					((PhoneServiceUtility)mSocialService).userRegist(new SocialServiceIfc.RegistInfo(mPhoneNum, AuthUtl.calculateUserPassword("sha", mUserPwd)),false, code);
				} catch (Exception e) {
					onUserRegistFailed(e);
				}
			}
		});
		
		((EditText)findViewById(R.id.register_sms_id_edit)).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit, even clearing the field, enables the register button, and nothing here
				// disables it again.
				findViewById(R.id.user_register_button).setEnabled(true);
			}
		});
	}
	
	/**
	 * Built without a looper argument during field initialisation, so it runs on the thread that
	 * creates the activity. Message 1 counts down and re-posts itself every second. For example,
	 * at 2 the tick sets it to 1, shows "1" plus the count suffix and schedules another tick; the
	 * next tick reaches 0, restores the send label and enables the button.
	 */
	private final Handler mHandler =new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				TimeReclen--;
				if(TimeReclen>0){
					mSendSmsBtn.setText(TimeReclen+mContext.getString(R.string.user_register_button_count));
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessageDelayed(message, 1000);
				}else{
					mSendSmsBtn.setText(mContext.getString(R.string.user_register_send_sms_msg));
					mSendSmsBtn.setEnabled(true);
				}
				break;
			}
			super.handleMessage(msg);
		}
	
	};

	@Override
	public void onSendPhoneCode() {
		// Scheduling goes through mHandler, so the tick is queued on the handler's thread
		// whichever thread makes this callback. It replaces the pending tick, so one countdown runs.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mHandler.removeMessages(1);
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessageDelayed(message, 1000);
			}
		});
	}

	@Override
	public void onSendPhoneCodeFailed(final Exception e) {
		if (!isFinishing()) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					Context context = UserRegisterPhoneVerifyActivity.this;
					String title = context.getString(R.string.error_user_regist_title);
					String msg = new String();
					// A null or empty exception message falls back to the generic internal-error
					// text.
					if (e.getMessage() != null && !"".equals(e.getMessage())) {
						msg = e.getMessage().toString();
					} else {
						msg = getString(R.string.error_internal_msg);
					}
					showErrorDialog(title, msg, UserRegisterPhoneVerifyActivity.this);
				}
			});
		}
	}
	
	@Override
	public void onUserRegist(final Object object) {
		if (!isFinishing()) {
			// A null or non-JSON result skips saveUserInfo. mUserInfo may then stay null and the
			// login flag is not set, but the success path below still runs.
			if ((object != null) && (object instanceof JSONObject)) {
				try {
					saveUserInfo((JSONObject)object);
				} catch (JSONException e) {
					// For example, a response without "id" fails here. It is reported as a
					// registration failure, and the return skips the navigation.
					onUserRegistFailed(e);
					return;
				}			
			}
			if (mUserInfo != null) {
				mUserInfo.setUserLoginSucceed(UserRegisterPhoneVerifyActivity.this, true);
			}
			// Waits 1000 ms before it dismisses the dialog, shows the success toast and moves on.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					Toast.makeText(UserRegisterPhoneVerifyActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(UserRegisterPhoneVerifyActivity.this, UserInfoGenderSelectActivity.class);
					// Tells the gender-selection screen that it was opened from registration.
					intent.putExtra("intent_from", "RegisterActivity");
					startActivity(intent);
					// Finishing removes this screen, so Back does not return to code entry.
					finish();
				}
			}, 1000);
		}
	}

	@Override
	public void onUserRegistFailed(final Exception e) {
		if (!isFinishing()) {
			if (mUserInfo != null) {
				mUserInfo.setUserLoginSucceed(UserRegisterPhoneVerifyActivity.this, false);
			}
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					// DialogFactory may return a ready dialog for this exception. If it returns
					// null, a title-and-message error dialog is built instead.
					ArteryAlertDialogBuilder builder = DialogFactory.createIntentNormalDialog(UserRegisterPhoneVerifyActivity.this, e);
					if (builder != null) {
						builder.create().show();
					} else {
						Context context = UserRegisterPhoneVerifyActivity.this;
						String title = context.getString(R.string.error_user_regist_title);
						String msg = new String();
						if (e.getMessage() != null && !"".equals(e.getMessage())) {
							msg = e.getMessage().toString();
						} else {
							msg = getString(R.string.error_internal_msg);
						}
						showErrorDialog(title, msg, UserRegisterPhoneVerifyActivity.this);
					}
				}
			});
		}
	}
	
	@Override
	public void onExceptionFailed(int errorStatus) {
		if (!isFinishing()) {
			if (mUserInfo != null) {
				mUserInfo.setUserLoginSucceed(UserRegisterPhoneVerifyActivity.this, false);
			}
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					Context context = UserRegisterPhoneVerifyActivity.this;
					String title = context.getString(R.string.error_internal_title);
					String msg = getString(R.string.error_internal_msg);
					showErrorDialog(title, msg, UserRegisterPhoneVerifyActivity.this);
				}
			
			});
		}
	}
	
	/**
	 * Persists the new account. The id, user name and phone go into UserInfoStore, the session
	 * gets the login key, login time, name and hashed password, and both are stored before the
	 * whole response is pushed.
	 */
	private void saveUserInfo(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return;
		}
		if (mUserInfo == null) {
			mUserInfo = UserInfoStore.getInstance();
		}
		// getString throws JSONException when "id" is absent, and onUserRegist turns that into a
		// failure.
		String strId = jsonObject.getString("id"); //获取服务器分配的用户id

		mUserInfo.setCurrentUserName(UserRegisterPhoneVerifyActivity.this, mPhoneNum);
		mUserInfo.setUserId(Integer.valueOf(strId)); //设置用户id

		UserVerifySession session = UserVerifySession.create();
		session.setUserLoginKey("user.phone");
		mUserInfo.setUserPhonel(mPhoneNum);
		long loginTime = System.currentTimeMillis();//设置登录时间
		session.setServiceLoginTime(loginTime, UserRegisterPhoneVerifyActivity.this);
		mUserInfo.setIsDefaultMember(false);
		
		mUserInfo.infoStore(UserRegisterPhoneVerifyActivity.this, "admin_info_pref", mPhoneNum);
		String userPassword = mUserPwd;
		session.setUserLoginName(mPhoneNum);
		String encryptPassword = new String();

		try {
			encryptPassword = AuthUtl.calculateUserPassword("sha", userPassword);
		} catch (NoSuchAlgorithmException e) {
			encryptPassword = userPassword;
		} catch (UnsupportedEncodingException e) {
			encryptPassword = userPassword;
		}
		session.setUserLoginPwd(encryptPassword);
		// The session is stored before pushUserInfoJson receives it, so the push sees the saved
		// login name and password.
		session.sessionStore(UserRegisterPhoneVerifyActivity.this);

		PushUserInfoJsonTool.pushUserInfoJson(jsonObject, mUserInfo, session, this);
		
	}

}
