/*
 * Runs the sign-in screen: it trims and checks the phone number and password as they are typed,
 * hashes the password and asks mSocialService to log in, then walks a chain of callbacks. A
 * successful login stores the account and session, clears the saved device list and requests user
 * info. Whichever user-info callback arrives then requests activated equipment, and either
 * equipment callback opens StandbyActivity and finishes this screen. Service callbacks post their
 * UI work through mHandler, and the later callbacks dismiss the progress dialog shown at login.
 */
package com.cmcc.arteryPhone.signIn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.arteryPhone.PushUserInfoJsonTool;
import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.StandbyActivity;
import com.cmcc.arteryPhone.generic.AuthUtl;
import com.cmcc.arteryPhone.generic.CheckEmailAndPhone;
import com.cmcc.arteryPhone.generic.ui.ArteryAlertDialogBuilder;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
import com.cmcc.arteryPhone.generic.ui.DialogFactory;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统启动之后，用户登录的页面
 * 
 */
public class LoginActivity extends ServiceActivityBase {
	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Replacement for trimmed whitespace, and the result getRealString gives for a null input.
	 */
	private static final String RES_SPACE = "";
	
	private EditText mUserNameEdit = null;
	private EditText mUserPwdEdit = null;
	private Button mUserLoginBtn = null;
	private Button mUserRegisterBtn = null;
	private TextView mUserLosePwdBtn = null;
	private CheckBox mPwdLookImageBtn = null;

	/**
	 * Patterns for leading and trailing whitespace, applied one after the other by getRealString
	 * to trim both ends.
	 */
	private final String REG_START_SPACE = "^[\\s]*";
	private final String REG_END_SPACE = "[\\s]*$";
	
	/**
	 * Created anew on each valid login click; callbacks null-check it before dismissing because it
	 * stays null until the first click.
	 */
	private ArteryProgressbarDialog mProgressDialog;
	
	/**
	 * Built with the activity, so it posts to the UI thread; service callbacks post their dialogs,
	 * toasts and navigation through it.
	 */
	private Handler mHandler = new Handler();

	private UserInfoStore mUserInfo = null;
	/**
	 * (non-Javadoc) 初始化界面控件，对于文本框和按钮设置监听
	 * 
	 * @see
	 * com.cmcc.arteryPhone.signIn.ServiceActivityBase#onCreate(android.os.Bundle
	 * )
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_main);
		// mSocialService comes from the base class and is reused if already set; setCallback
		// routes login and info results to this activity's on* methods.
		if (mSocialService == null) {
			mSocialService = new PhoneServiceUtility(this);
		}
		mSocialService.setCallback(this);
		if (mUserInfo == null) {
			mUserInfo = UserInfoStore.getInstance();
		}
		addViewOfActivity();
		// Must follow addViewOfActivity, which assigns mUserLoginBtn; the button stays off until
		// the text watchers find valid input.
		setLoginBtnEnable(false);
		setUserNameEditListener();
		setUsePwdEditListener();
		setOnPwdLookBtnListener();
		setOnUserLoginBtnListener();
		setOnUserLosePwdBtnListener();
		setOnUserRegisterBtnListener();
	}

	/**
	 * 通过ID获得控件，进行初始化
	 */
	private void addViewOfActivity() {
		mUserNameEdit = (EditText) findViewById(R.id.et_phone);
		mUserPwdEdit = (EditText) findViewById(R.id.ed_pw);
		// Starts masked; the show-password checkbox switches between this and the visible
		// variation.
		mUserPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mPwdLookImageBtn = (CheckBox) findViewById(R.id.showpw);
		mUserLosePwdBtn = (TextView) findViewById(R.id.tv_forgot);
		mUserLoginBtn = (Button) findViewById(R.id.bt_login);
		mUserRegisterBtn = (Button) findViewById(R.id.bt_regedit);
	}

	/** 显示密码复选框：切换密码明文/密文显示 */
	private void setOnPwdLookBtnListener() {
		mPwdLookImageBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String pwd = mUserPwdEdit.getText().toString();
				if (isChecked) {
					mUserPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mUserPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);	
				}
				// Puts the cursor after the last character once the input type has changed;
				// skipped when the field is empty.
				if (!TextUtils.isEmpty(pwd)) {
					mUserPwdEdit.setSelection(pwd.length());
				}				
			}
		});
	}

	/** 用户名框失去焦点时去除首尾空白或显示提示语言，内容变化时检查登录按钮是否可用 */
	private void setUserNameEditListener() {
		mUserNameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only on losing focus: a blank field gets its hint back, otherwise the trimmed
				// text replaces it, which also fires the text watcher.
				if (!hasFocus) {
					String userName = getRealString(mUserNameEdit.getText().toString());
					if (userName.length() == 0) {
						mUserNameEdit.setHint(R.string.phone_hint);
					} else {
						mUserNameEdit.setText(userName);
					}
				}
			}
		});

		mUserNameEdit.addTextChangedListener(new TextWatcher() {
			/** 文字改变后检查是否允许登录 */
			@Override
			public void afterTextChanged(Editable s) {
				String name = getRealString(mUserNameEdit.getText().toString());
				String pwd = getRealString(mUserPwdEdit.getText().toString());
				// Enabled only when the trimmed name has exactly 11 characters and the trimmed
				// password 6 to 18; an 11-character name with abc123 enables it, a 10-character
				// name does not. The password watcher repeats this test, so an edit to either
				// field re-checks both.
				if (pwd.length() >= 6 && pwd.length() <= 18 && !TextUtils.isEmpty(name) && name.length() == 11) {
					setLoginBtnEnable(true);
				} else {
					setLoginBtnEnable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}

	/** 用户密码框焦点变化时去除首尾空白或显示提示语言，内容变化时检查登录按钮是否可用 */
	private void setUsePwdEditListener() {
		mUserPwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Unlike the name field, this runs on both gaining and losing focus, trimming the
				// text or restoring the hint each time.
				String password = getRealString(mUserPwdEdit.getText().toString());
				if (password.length() == 0) {
					mUserPwdEdit.setHint(R.string.password_hint);
				} else {			
					mUserPwdEdit.setText(password);
				}
			}
		});


		mUserPwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable able) {
				String name = getRealString(mUserNameEdit.getText().toString());
				String pwd = getRealString(mUserPwdEdit.getText().toString());	
				if (pwd.length() >= 6 && pwd.length() <= 18 && !TextUtils.isEmpty(name) && name.length() == 11) {
					setLoginBtnEnable(true);
				} else {
					setLoginBtnEnable(false);
				}
			}
		});
	}

	/***
	 * 设置登陆按钮可用
	 * 
	 * @param enable
	 *            是否可用
	 */
	private void setLoginBtnEnable(boolean enable) {
		mUserLoginBtn.setEnabled(enable);
	}

	/**
	 * Trims leading and trailing whitespace, e.g. '  abc 1 ' becomes 'abc 1'; inner spaces stay,
	 * and null gives an empty string.
	 */
	private String getRealString(String str) {
		if (str == null) {
			return RES_SPACE;
		}
		return str.replaceAll(REG_START_SPACE, RES_SPACE).replaceAll(REG_END_SPACE, RES_SPACE);
	}

	/** 登录按钮点击：校验密码格式后进行登录 */
	private void setOnUserLoginBtnListener() {
		mUserLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = getRealString(mUserNameEdit.getText().toString());
				String pwd = getRealString(mUserPwdEdit.getText().toString());
				
				 Pattern p =
				 Pattern.compile("^(?![A-Za-z]+$)(?!\\d+$)(?![\\W_]+$)\\S{6,18}$");
				 Matcher m = p.matcher(pwd);
				 if (!m.matches()) { //匹配密码是否规范
					 Toast.makeText(LoginActivity.this,
					 R.string.password_match_error, Toast.LENGTH_SHORT).show();
					 return; 
				 }
				 else {
					 mProgressDialog = new ArteryProgressbarDialog(LoginActivity.this);
					 mProgressDialog.setMessage(getString(R.string.generic_msg_processing_now));
					 // Not cancelable, so it stays up until a callback dismisses it.
					 mProgressDialog.setCanceledOnTouchOutside(false);
					 mProgressDialog.setCancelable(false);
					 mProgressDialog.show();
					 String hashedPwd = null;
					 try {
						 // Only the hashed form is sent; a hashing exception goes straight to
						 // onLoginFailed, which dismisses the dialog.
						 hashedPwd = AuthUtl.calculateUserPassword("sha", pwd);
						 mSocialService.login(name, hashedPwd);
					 } catch (NoSuchAlgorithmException e) {
						onLoginFailed(e);
					 } catch (UnsupportedEncodingException e) {
						 onLoginFailed(e);
					}	
				}
			}
		});
	}

	/** 用户忘记密码，直接跳转 */
	private void setOnUserLosePwdBtnListener() {
		mUserLosePwdBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetActivity.class);
				startActivity(intent);
			}
		});
	}

	/** 注册点击点击，直接跳转 */
	private void setOnUserRegisterBtnListener() {
		mUserRegisterBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent verifyIntent = new Intent(LoginActivity.this, RegistActivity.class);
				startActivity(verifyIntent);
			}
		});
	}

	/** 登陆成功后保存用户信息，清除设备缓存并获取用户信息 */
	@Override
	public void onLogin(Object result) {
		if (mUserInfo != null) {
			// Marked as logged in before parsing; reset to false below if the response cannot be
			// saved.
			mUserInfo.setUserLoginSucceed(this,true);
		}
		if (!isFinishing()) {
			// A result that is not a JSONObject skips saving but still goes on to clearing devices
			// and fetching user info.
			if(result instanceof JSONObject) {
				try {
					saveServiceUserInfo((JSONObject) result);
				} catch (JSONException e) {
					mUserInfo.setUserLoginSucceed(this, false); // 登录未完成
					onLoginFailed(e);
					return;
				}
			}
			// Clears the device list left from an earlier account before sortDeviceID writes the
			// new one once equipment is fetched.
			clearDevice(this);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT)
					.show();
					// Second step of the chain; both of its callbacks go on to request activated
					// equipment.
					mSocialService.getUserInfo();

				}
			});
		}
	}
	
	private void clearDevice(Context cxt)
	{
		// Same preference file that sortDeviceID fills; clearing it removes every device.id entry
		// and device.size.
		SharedPreferences sharedPref = cxt.getSharedPreferences(
				"tag.device.key", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.clear();
		editor.commit();
	}

	/** 登录失败时关闭进度框并显示错误对话框 */
	@Override
	public void onLoginFailed(final Exception e) {
		if (!isFinishing()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					e.printStackTrace();
					// A dialog from the factory is shown when there is one; when it returns null,
					// a plain dialog is built with a message chosen by exception type.
					ArteryAlertDialogBuilder dialog = DialogFactory.createIntentNormalDialog(LoginActivity.this, e);
					if(dialog != null ){
						dialog.create().show();
					}else{
						// 登录失败
						String title = getString(R.string.error_user_login_faild_title);
						String msg = getString(R.string.error_user_login_faild_msg);
						// A null exception or message gives the internal-error text, an I/O or
						// host-connection failure the network text, and anything else the
						// exception's own message.
						if (e == null || e.getMessage() == null) {
							msg = getString(R.string.error_internal_msg);
						} else if (e instanceof IOException|| e instanceof HttpHostConnectException ) {
							msg = getString(R.string.error_intent_msg);
						} else {
							msg = e.getMessage().toString();
						}
						DialogFactory.createNoListenerDialog(LoginActivity.this, title, msg).create().show();
					}
				}
			});
		}
	}

	@Override
	public void onLogout() {
	}

	@Override
	public void onExceptionFailed(int errMsgId) {
		if (!isFinishing()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					// Shows the generic login-failure title and message whatever errMsgId holds.
					String title = getString(R.string.error_user_login_faild_title);
					String msg = getString(R.string.error_user_login_faild_msg);
					DialogFactory.createNoListenerDialog(LoginActivity.this,title, msg).create().show();
				}
			});
		}
				
	}

	private void saveServiceUserInfo(JSONObject obj) throws JSONException {
		if(obj != null) {
			// 保存用户信息,通过UserInfoStore类获取用户信息进行管理
			if (mUserInfo == null) {
				mUserInfo = UserInfoStore.getInstance();
			}
			Log.d("Nagi",obj.toString());
			// id must be a numeric string because Integer.valueOf parses it; a missing id or
			// cmcc_uid throws JSONException, which onLogin reports as a failed login.
			String id = obj.getString("id");
			String name = getRealString(mUserNameEdit.getText().toString());
			mUserInfo.setCurrentUserName(this, name);
			mUserInfo.setUserId(Integer.valueOf(id));
			String cmccid = obj.getString("cmcc_uid");
			mUserInfo.setCmccID(cmccid);
			UserVerifySession userSession = UserVerifySession.create();
			// The login key follows the name's form: a phone number stores user.phone and the
			// phone field, an email stores user.email, and anything else stores user.nickName and
			// the account name.
			if (CheckEmailAndPhone.isCH_twCellPhone(name)||CheckEmailAndPhone.isCH_znCellphone(name)) {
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
			userSession.setServiceLoginTime(time, LoginActivity.this);
			// A missing userType fails the login after the name, id and session time are already
			// set; userType 1 marks a default member.
			if (!obj.has("userType")) {
				throw new JSONException("您的帳號尚未開通，請聯絡您的健康管理者協助開通");
			} else {
				mUserInfo.setIsDefaultMember(obj.getInt("userType") == 1);
			}
			
			mUserInfo.infoStore(this, "admin_info_pref",name);

			// Hashes the field the same way the login click did, so the stored session password
			// matches what was sent; on a hashing exception the trimmed plain text is stored
			// instead.
			String currentPwd = getRealString(mUserPwdEdit.getText().toString());
			userSession.setUserLoginName(name);
			String pwd = new String();// 加密后的密码字串
			try {
				pwd = AuthUtl.calculateUserPassword("sha", currentPwd);
			} catch (NoSuchAlgorithmException e1) {
				pwd = currentPwd;
			} catch (UnsupportedEncodingException e1) {
				pwd = currentPwd;
			}
			userSession.setUserLoginPwd(pwd);
			userSession.sessionStore(this);
			PushUserInfoJsonTool.pushUserInfoJson(obj, mUserInfo, userSession, this);
		}
	}

	@Override
	public void onGetUserInfo(final JSONObject result) {
		if (!isFinishing()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					try {
						// User info sits under obj; a parse failure is only logged, and the flow
						// still reports success and moves on.
						JSONObject obj = result.getJSONObject("obj");
						PushUserInfoJsonTool.pushUserInfoJson(obj,mUserInfo,LoginActivity.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Toast.makeText(LoginActivity.this, "获取用户信息成功", Toast.LENGTH_SHORT).show();
					mSocialService.getActivatedEquipment();
				}
			});
		}
	}

	@Override
	public void onGetUserInfoFailed(final Exception e) {
		if (!isFinishing()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					Toast.makeText(LoginActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
					// Failure here does not stop the login; equipment is still requested so the
					// user reaches StandbyActivity.
					mSocialService.getActivatedEquipment();
				}
			});
		}
	}

	@Override
	public void onGetActivatedEquipment(final JSONArray result) {
		if(!isFinishing()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				String resultList;
				// Each element's code field becomes one device id; if parsing stops partway, the
				// ids already collected are still stored.
				resultList = result.toString();
				List<String> listString = new ArrayList<String>();
				JSONArray jsonList;
				try {
					jsonList = new JSONArray(resultList);
					for (int pos = 0; pos < jsonList.length(); pos++) {
						String deviceId = jsonList.getJSONObject(pos)
								.getString("code");
						listString.add(deviceId);
					}
				} catch (JSONException e) {
					onGetAccountInfoFailed(e);
				}
				sortDeviceID(listString);
				Intent intent = new Intent(LoginActivity.this,StandbyActivity.class);
				startActivity(intent);
				// finish removes the login screen so back does not return to it.
				finish();
			}
			});

		}
	}
	/**
	 * 存储设备ID列表的方法
	 */
	public void sortDeviceID(List<String> list) {
		
		SharedPreferences sp = this.getSharedPreferences("tag.device.key",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		int pos;
		// Writes device.id0 up to device.idN-1 plus device.size N; e.g. [A, B] gives device.id0=A,
		// device.id1=B, device.size=2, and an empty list writes only device.size=0.
		for (pos = 0; pos < list.size(); pos++) {
			String key;
			key = "device.id" + String.valueOf(pos);
			editor.putString(key, list.get(pos));
		}
		editor.putInt("device.size", pos);
		editor.commit();
	}

	@Override
	public void onGetActivatedEquipmentFailed(final Exception e) {
		if (!isFinishing()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					// No device list is saved here, so the one cleared at login stays empty.
					Intent intent = new Intent(LoginActivity.this,StandbyActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}		
	}
}
