/*
 * Runs a phone-number sign-up screen. The user enters an 11-digit number, has the service check
 * whether it is already registered, receives an SMS code, and submits a password that is hashed
 * before the registration request. Text watchers turn on the SMS and register buttons once field
 * lengths allow it. Service results arrive through callbacks such as onCheckPhonel and
 * onUserRegist, which post their UI work to mHandler. mHandler also runs a once-per-second
 * countdown (message 1) that keeps the SMS button locked. On success, the returned JSON is written
 * into UserInfoStore and a session, then GenderActivity starts and this screen finishes.
 */
package com.cmcc.arteryPhone.signIn;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.arteryPhone.PushUserInfoJsonTool;
import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.generic.AuthUtl;
import com.cmcc.arteryPhone.generic.CheckEmailAndPhone;
import com.cmcc.arteryPhone.generic.service.SocialServiceIfc;
import com.cmcc.arteryPhone.generic.ui.ArteryAlertDialogBuilder;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
import com.cmcc.arteryPhone.generic.ui.DialogFactory;
import com.cmcc.arteryPhone.userInfoManage.GenderActivity;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends ServiceActivityBase{
	public static final String INTENT_PHONENUB_KEY  = "intent_phone_key";
	/**
	 * getRealString uses this pattern and the next one to strip leading and trailing whitespace.
	 */
	private final String REG_START_SPACE = "^[\\s]*";
	private final String REG_END_SPACE = "[\\s]*$";
	private static final String  RES_SPACE = ""; 
	public static final String INTENT_USER_PASSWORD_KEY  = "intent_user_password_key";
	/**
	 * Seconds left on the SMS resend countdown. onCheckPhonel resets it to 60 before scheduling
	 * the first tick.
	 */
	private int TimeReclen = 60;
	private Button mSendSmsBtn = null;
	private EditText mUserAcntEdit = null;
	private EditText mSmsEdit = null;
	private EditText mUserPwdEdit = null;
	private Button mUserRegisterBtn = null;
	private CheckBox mPwdLookImageBtn = null;
	private ArteryProgressbarDialog  mProgressDialog = null;
	private UserInfoStore mUserInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist_main);
		// Registers this activity as the callback target so that check, send-code and register
		// results come back to the overrides below.
		if (mSocialService == null) {
			mSocialService = new PhoneServiceUtility(this);
		}
		mSocialService.setCallback(this);			
		addViewOfActivity();
		addListenerOfActivity();
		// Both buttons start disabled. Only the text watchers below enable them, once the inputs
		// reach valid lengths.
		mSendSmsBtn.setEnabled(false);
		mUserRegisterBtn.setEnabled(false);
	}
	/**
	 * Trims only the ends and keeps interior spaces, e.g. " 138 0013 " becomes "138 0013". A null
	 * input gives an empty string rather than an exception.
	 */
	private String getRealString(String str){
		if (str == null)
			return RES_SPACE;

		return str.replaceAll(REG_START_SPACE, RES_SPACE).replaceAll(REG_END_SPACE, RES_SPACE);
	}
	private void addViewOfActivity() {
		this.mUserAcntEdit = (EditText)this.findViewById(R.id.et_phone);
		this.mSendSmsBtn = (Button)findViewById(R.id.bt_sms);
		this.mUserRegisterBtn = (Button)findViewById(R.id.bt_regest);
		this.mSmsEdit = (EditText)findViewById(R.id.et_sms);
		mUserPwdEdit = (EditText) findViewById(R.id.ed_pw);
		mUserPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		mPwdLookImageBtn = (CheckBox) findViewById(R.id.showpw);
		TextView reg_com = (TextView)findViewById(R.id.regist_commit);
		String commit = getResources().getString(R.string.regist_commit);
		// The string resource is parsed as HTML, so markup inside it is rendered as styled text.
		reg_com.setText(Html.fromHtml(commit));
	}
	private void addListenerOfActivity() {
		mUserAcntEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// On blur, an empty field shows its hint again; otherwise the trimmed text is
				// written back, which fires the text watcher once more.
				if (!hasFocus) {
					String userAcnt = getRealString(mUserAcntEdit.getText().toString());
					if (userAcnt.length() == 0) {
						mUserAcntEdit.setHint(R.string.user_register_user_email_phonel_edit_hint);
					} else {
						mUserAcntEdit.setText(userAcnt);
					}
				}
			}
		});
		mUserAcntEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				String acnt = getRealString(mUserAcntEdit.getText().toString());	
				// Enables sending only at exactly 11 trimmed characters. It also requires that no
				// countdown tick is pending, so editing the number mid-countdown cannot unlock the
				// button early.
				if (acnt.length()==11 && !mHandler.hasMessages(1)) {
					mSendSmsBtn.setEnabled(true);
				}
			}
		});
		//sms button
		mSendSmsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Disabled at once to block repeat taps. Handler messages 2 and 3 re-enable it on
				// check failure, as does the end of the countdown. After the invalid-number toast
				// it stays off until the next text change re-enables it.
				mSendSmsBtn.setEnabled(false);
				String name = getRealString(mUserAcntEdit.getText().toString());
		
				if(!CheckEmailAndPhone.isCH_znCellphone(name)){
					Toast.makeText(RegistActivity.this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
				}else {
					mSocialService.checkPhonel(name);
				}
				
			}
		});
		mSmsEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					String sms = getRealString(mSmsEdit.getText().toString());
					if (sms.length() == 0) {
						mSmsEdit.setHint(R.string.sms_hint);
					} else {
						mSmsEdit.setText(sms);
					}
				}
			}
		});
		mSmsEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Enables registering when the trimmed password is 6–18 characters, the account is
				// 11 and the SMS code is 4 or 6. For example, "abc123", an 11-digit number and
				// "1234" pass. The password watcher repeats this check, so whichever field is
				// completed last turns the button on.
				String pwd = getRealString(mUserPwdEdit.getText().toString());
				String acnt = getRealString(mUserAcntEdit.getText().toString());
				String sms = getRealString(mSmsEdit.getText().toString());
				if (pwd.length()>=6&&pwd.length()<=18
					&&	!TextUtils.isEmpty(acnt)&&acnt.length()==11&&
				    (sms.length()==4||sms.length()==6)) {
					mUserRegisterBtn.setEnabled(true);
				}
			}
		});
		mUserPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					String password = getRealString(mUserPwdEdit.getText().toString());
					if (password.length() == 0) {
						mUserPwdEdit.setHint(R.string.user_register_user_pwd_edit_hint);
					} else {
						mUserPwdEdit.setText(password);
					}
				}
			}
		});
		
		
		mUserPwdEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				String pwd = getRealString(mUserPwdEdit.getText().toString());
				String acnt = getRealString(mUserAcntEdit.getText().toString());
				String sms = getRealString(mSmsEdit.getText().toString());
				if (pwd.length()>=6&&pwd.length()<=18
					&&	!TextUtils.isEmpty(acnt)&&acnt.length()==11&&
				    (sms.length()==4||sms.length()==6)) {
					mUserRegisterBtn.setEnabled(true);
				}
			}
		});
		
		//regist button
		mUserRegisterBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				final String mUserPwd = getRealString(mUserPwdEdit.getText().toString());
				// Requires 6–18 non-whitespace characters that are not all letters, not all digits
				// and not all symbols or underscores. "abcdef" and "123456" fail; "abc123" passes.
				Pattern p = Pattern.compile("^(?![A-Za-z]+$)(?!\\d+$)(?![\\W_]+$)\\S{6,18}$");
				Matcher m = p.matcher(mUserPwd);	
				if(!m.matches()){
					Toast.makeText(RegistActivity.this, R.string.password_match_error, Toast.LENGTH_SHORT).show();
				}else {
					// The dialog cannot be dismissed by the user. It is closed by onUserRegist's
					// delayed runnable or by the failure callbacks.
					mProgressDialog = new ArteryProgressbarDialog(RegistActivity.this);
					mProgressDialog.setMessage(getString(R.string.generic_msg_processing_now));
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
					String mPhoneNum = getRealString(mUserAcntEdit.getText().toString());
					String phoneCode = getRealString(mSmsEdit.getText().toString());
					try {			
						// The password is sent as its "sha" hash. A hashing exception is routed to
						// onUserRegistFailed, which also dismisses the progress dialog.
						String password = AuthUtl.calculateUserPassword("sha", mUserPwd);		
						((PhoneServiceUtility)mSocialService).userRegist(new SocialServiceIfc.RegistInfo(mPhoneNum,password), false, phoneCode);
					} catch (NoSuchAlgorithmException e) {
						onUserRegistFailed(e);
					} catch (UnsupportedEncodingException e) {
						onUserRegistFailed(e);
					}				
				}
			}
		});
		
		mPwdLookImageBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				// Text is read before setInputType, which can move the cursor. The selection is
				// then restored to the end of the existing text.
				String pwd = mUserPwdEdit.getText().toString();
				if (checked) {
					mUserPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mUserPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
				}
				if (!TextUtils.isEmpty(pwd)) {
					mUserPwdEdit.setSelection(pwd.length()) ;
				}
			}
		});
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
		// activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Created during activity construction on the main thread, so every message and posted
	 * runnable runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each tick lowers TimeReclen and reschedules itself one second later. Starting from
			// 60, the button reads 59 after one second, and so on. When the value reaches 0 the
			// text switches to the resend label and the button is enabled again.
			case 1:
				TimeReclen--;
				if(TimeReclen>0){
					mSendSmsBtn.setText(getString(R.string.send_sms,TimeReclen)) ;
					Message ms = new Message();
					ms.what = 1;
					mHandler.sendMessageDelayed(ms, 1000);
				}else{
					mSendSmsBtn.setText(getString(R.string.send_sms_more));
					mSendSmsBtn.setEnabled(true);
				}
				break;
			// Messages 2, 3 and 4 each re-enable the SMS button and show a check-failed,
			// network-error or already-exists toast respectively.
			case 2:
				mSendSmsBtn.setEnabled(true);
				Toast.makeText(RegistActivity.this, R.string.phone_check_fail, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				mSendSmsBtn.setEnabled(true);
				Toast.makeText(RegistActivity.this, R.string.error_intent_msg , Toast.LENGTH_SHORT).show();
				break;
			case 4:
				mSendSmsBtn.setEnabled(true);
				Toast.makeText(RegistActivity.this, R.string.phone_check_exist , Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

		
	};
	@Override
	public void onCheckPhonel(final Boolean isExist , String msg) {
		if (!isFinishing()) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if(isExist){
						Toast.makeText(RegistActivity.this, R.string.phone_check_exist, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(RegistActivity.this, R.string.phone_check_success, Toast.LENGTH_SHORT).show();
						String name = getRealString(mUserAcntEdit.getText().toString());
						((PhoneServiceUtility)mSocialService).sendPhoneCode(name, true);
						// Resetting here lets a later request count down from 60 again instead of
						// continuing from where the previous countdown stopped.
						TimeReclen = 60;
						Message ms = new Message();
						ms.what = 1;
						mHandler.sendMessageDelayed(ms, 1000);
					}
					
				}
			});
			
		}
		
	}

	@Override
	public void onCheckPhonelFailed(final Exception e) {

		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// A connection failure maps to message 3 (network message). Any other exception,
				// including null, maps to message 2.
				if(e!=null&&e instanceof HttpHostConnectException){
					mHandler.sendEmptyMessage(3);
				}else if(e!=null){
					mHandler.sendEmptyMessage(2);
				}else {
					mHandler.sendEmptyMessage(2);
				}
				
			}
		});
	}
	@Override
	public void onSendPhoneCode() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Removes the tick scheduled by onCheckPhonel before adding a new one, so only one
				// chain runs. Two chains would lower the count twice per second. TimeReclen is not
				// reset here, only rescheduled.
				mHandler.removeMessages(1);
				Message ms = new Message();
				ms.what = 1;
				mHandler.sendMessageDelayed(ms, 1000);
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
						String title = getString(R.string.error_user_regist_title);
						String msg = new String();
						// Message choice: a null or empty exception message gives the
						// internal-error text; an IOException or connection failure gives the
						// network text; otherwise the exception's own message is shown.
						if (e.getMessage() == null || "".equals(e.getMessage())) {
							msg = getString(R.string.error_internal_msg);
						} else {
							if (e instanceof IOException || e instanceof HttpHostConnectException) {
								msg = getString(R.string.error_intent_msg);
							} else {
								msg = e.getMessage().toString();
							}
						}
						showErrorDialog(title, msg, RegistActivity.this);
					}
				});
		}
	
	}
	
	@Override
	public void onUserRegist(final Object object) {
		if (!isFinishing()) {
			// Only a JSONObject result is saved. If parsing fails, the failure path runs and the
			// method returns, so no navigation happens.
			if (object instanceof JSONObject) {
				try {
					saveUserInfo((JSONObject)object);
				} catch (JSONException e) {
					onUserRegistFailed(e);
					return ;
				}
			}
			// mUserInfo stays null when the result was not a JSONObject, and then the login flag
			// is not set.
			if (mUserInfo != null) {
				mUserInfo.setUserLoginSucceed(RegistActivity.this, true);
			}
			// Waits one second before closing the progress dialog, showing the success toast and
			// leaving for GenderActivity.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					Toast.makeText(RegistActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(RegistActivity.this,GenderActivity.class );
					// Tells GenderActivity that it was opened from the registration flow.
					intent.putExtra("intent_from", "RegisterActivity");
					startActivity(intent);
					finish();
				}
			}, 1000);
		}	
	}
	
	@Override
	public void onUserRegistFailed(final Exception e) {
		if (!isFinishing()) {
			if (mUserInfo != null) {
				mUserInfo.setUserLoginSucceed(RegistActivity.this, false);
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					// The factory may return null. The fallback then builds the same title and
					// message choice as onSendPhoneCodeFailed.
					ArteryAlertDialogBuilder dialog = DialogFactory.createIntentNormalDialog(RegistActivity.this, e);
					if (dialog != null) {
						dialog.create().show();
					} else {
						String title = getString(R.string.error_user_regist_title);
						String msg = new String();
						if (e.getMessage() == null || "".equals(e.getMessage())) {
							msg = getString(R.string.error_internal_msg);
						} else {
							if (e instanceof IOException || e instanceof HttpHostConnectException) {
								msg = getString(R.string.error_intent_msg);
							} else {
								msg = e.getMessage().toString();
							}
						}
						showErrorDialog(title, msg, RegistActivity.this);
					}
				}
			});
		}
	}
	@Override
	public void onExceptionFailed(final int errMsgId) {
		if (!isFinishing()) {
			if (mUserInfo != null) {
				mUserInfo.setUserLoginSucceed(RegistActivity.this, false);
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					String title = getString(R.string.error_internal_title);
					String msg = getString(R.string.error_internal_msg);
					showErrorDialog(title, msg, RegistActivity.this);
				}
			});
		}
	}
	
	/**
	 * Reads "id" from the registration response; json.getString throws JSONException if the key is
	 * absent. Then it stores the phone number as the user name and phone, sets the id, records the
	 * login time, marks the user as not a default member, and saves a session holding the hashed
	 * password before pushing everything through PushUserInfoJsonTool.
	 */
	private void saveUserInfo(JSONObject json) throws JSONException {
		if (json != null) {
			if (mUserInfo == null) {
				mUserInfo = UserInfoStore.getInstance();
			}
			String id = json.getString("id");		
			String mPhoneNum = getRealString(mUserAcntEdit.getText().toString());
			mUserInfo.setCurrentUserName(this, mPhoneNum);
			mUserInfo.setUserId(Integer.valueOf(id));
			UserVerifySession userSession = UserVerifySession.create();
			userSession.setUserLoginKey("user.phone");
			mUserInfo.setUserPhonel(mPhoneNum);
			long time = System.currentTimeMillis();
			userSession.setServiceLoginTime(time, this);
			mUserInfo.setIsDefaultMember(false);
			mUserInfo.infoStore(this, "admin_info_pref", mPhoneNum);
			final String currentPwd = getRealString(mUserPwdEdit.getText().toString());
			userSession.setUserLoginName(mPhoneNum);
			
			String pwd =  new String();
			try {
				// Uses the same "sha" hashing as the register click, so the stored credential
				// matches the value sent to the service.
				pwd = AuthUtl.calculateUserPassword("sha", currentPwd);
			} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
				pwd = currentPwd;
			}
			userSession.setUserLoginPwd(pwd);
			userSession.sessionStore(this);
			PushUserInfoJsonTool.pushUserInfoJson(json, mUserInfo, userSession, this);
		}
	}
}
