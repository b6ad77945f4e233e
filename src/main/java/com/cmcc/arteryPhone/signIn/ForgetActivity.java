/*
 * Runs a password-reset screen. The user types a phone number, asks for an SMS code, then enters
 * the code and a new password twice before submitting. Text watchers enable the SMS and submit
 * buttons once the input lengths fit, and the click handlers check the format again before calling
 * mSocialService. One Handler runs the 60-second SMS countdown through what=1 messages and
 * TimeReclen. The service callbacks post their UI work to that Handler, and that work dismisses
 * the progress dialog shown on submit.
 */
package com.cmcc.arteryPhone.signIn;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Toast;

import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.generic.AuthUtl;
import com.cmcc.arteryPhone.generic.CheckEmailAndPhone;
import com.cmcc.arteryPhone.generic.service.SocialServiceIfc;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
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

/**
 * The overrides below (onResetPassword, onSendPhoneCode and their failure forms) are the callbacks
 * mSocialService reports to once setCallback(this) runs in onCreate.
 */
public class ForgetActivity extends ServiceActivityBase {

	private EditText mUserAcntEdit;
	private EditText mUserPwdEdit;
	private EditText mUserPwdNextEdit;
	private EditText mUserPhoneCode;

	private Button mUserSendMessage;
	private Button mUserSubmit;

	private UserInfoStore mUserInfo;
	private Context mContext;
	private ArteryProgressbarDialog mProgressDialog;
	private CheckBox mPwdLookImageBtn = null;
	private CheckBox mPwdLookAgainImageBtn = null;

	/**
	 * Seconds left on the SMS button. The SMS click resets it to 60, and each what=1 message takes
	 * one off; when it reaches 0 the button is enabled again.
	 */
	private int TimeReclen = 60;
	private final String EXTAG_NO_FONT = "";
	/**
	 * getRealString uses these two patterns to cut whitespace runs from the start and the end;
	 * whitespace inside the text is left alone.
	 */
	private final String REG_START_SPACE = "^[\\s]*";
	private final String REG_END_SPACE = "[\\s]*$";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forget_main);

		// A new service is built only when the inherited field is still null. The callback is then
		// registered either way, so results reach this activity.
		if (mSocialService == null) {
			mSocialService = new PhoneServiceUtility(ForgetActivity.this);
		}
		mSocialService.setCallback(this);

		mContext = this;
		if (null == mUserInfo)
			mUserInfo = UserInfoStore.getInstance();

		// 添加View
		addViewOfActivity();
		// 添加监听
		addListenerOfActivity();

		// Both buttons start disabled; the text watchers enable them once the input lengths fit.
		mUserSendMessage.setEnabled(false);
		mUserSubmit.setEnabled(false);
	}

	private void addViewOfActivity() {

		/* 初始化使用
		 * 
		 * 1. 获取输入手机号码的控件 */
		mUserAcntEdit = (EditText) findViewById(R.id.et_phone);
		/* 2. 获取输入用户密码的控件 */
		mUserPwdEdit = (EditText) findViewById(R.id.ed_pw);
		// Both password fields start masked; the two check boxes switch each one between masked
		// and visible.
		mUserPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		/* 3. 获取确认密码的控件 */
		mUserPwdNextEdit = (EditText) findViewById(R.id.ed_pw_again);
		mUserPwdNextEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		mUserPhoneCode = (EditText) findViewById(R.id.et_sms);
		/* 4. 获取用于发送短信验证的按钮 */
		mUserSendMessage = (Button) findViewById(R.id.bt_sms);
		/* 5. 获取提交按钮 */
		mUserSubmit = (Button) findViewById(R.id.bt_submit);
		/* 6. 获取查看密码控件 */
		mPwdLookImageBtn = (CheckBox) findViewById(R.id.showpw);
		mPwdLookAgainImageBtn = (CheckBox) findViewById(R.id.showpw_again);
	}

	private void addListenerOfActivity() {

		// On focus loss the field shows its hint if it is empty, or else gets its own trimmed text
		// back. Writing the text back fires the account watcher, so the button states are checked
		// again.
		mUserAcntEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String userAcnt = getRealString(mUserAcntEdit.getText().toString());
					if (userAcnt.length() == 0) {
						mUserAcntEdit.setHint(R.string.phone_hint);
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
			public void afterTextChanged(Editable s) {

				String acnt = getRealString(mUserAcntEdit.getText().toString());
				// Eleven characters is the only length that enables the SMS button, and not while
				// the countdown runs. The format itself is checked again on click.
				if (!TextUtils.isEmpty(acnt) && acnt.length() == 11 && !mHandler.hasMessages(1)) {
					mUserSendMessage.setEnabled(true);
				}
				String pwd = mUserPwdEdit.getText().toString();
				String nextPwd = mUserPwdNextEdit.getText().toString();
				String code = mUserPhoneCode.getText().toString();
				// Submit rule: the account has 11 characters, the code has 4 or 6, and the
				// password has 6 to 18 and equals the confirmation. For example, an 11-digit
				// number, code 1234 and abc123 twice enable submit, but code 12345 does not. The
				// watchers only ever enable; only the SMS click disables submit again.
				if (!TextUtils.isEmpty(acnt) && acnt.length() == 11
						&& !TextUtils.isEmpty(code) && (code.length() == 4 || code.length() == 6)
						&& !TextUtils.isEmpty(pwd) && pwd.equals(nextPwd) && pwd.length() >= 6
						&& pwd.length() <= 18) {
					mUserSubmit.setEnabled(true);
				}
			}
		});
		mUserPhoneCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same submit rule as the account watcher, but here every field is trimmed before
				// it is checked.
				String pwd = getRealString(mUserPwdEdit.getText().toString());
				String nextPwd = getRealString(mUserPwdNextEdit.getText().toString());
				String acnt = getRealString(mUserAcntEdit.getText().toString());
				String code = getRealString(mUserPhoneCode.getText().toString());

				if (!TextUtils.isEmpty(acnt)
						&& acnt.length() == 11
						&& !TextUtils.isEmpty(code)
						&& (code.length() == 4 || code.length() == 6)
						&& !TextUtils.isEmpty(pwd)
						&& pwd.equals(nextPwd)
						&& pwd.length() >= 6
						&& pwd.length() <= 18) {
					mUserSubmit.setEnabled(true);
				}
			}

		});
		// 添加发送短信验证的监听
		mUserSendMessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String phone = mUserAcntEdit.getText().toString();

				if (TextUtils.isEmpty(phone)
						|| !CheckEmailAndPhone.isCH_znCellphone(phone)) {
					// 1. 手机号码不正确 提示错误对话框 并终止调用
					String errTitle = mContext.getString(R.string.error_reset_pwd_no_phone_title);
					String errMsg = mContext.getString(R.string.error_reset_pwd_no_phone_msg);
					showErrorDialog(errTitle, errMsg, ForgetActivity.this);
					return;
				}
				// 发送手机验证码
				mUserPhoneCode.setText("");
				mUserPhoneCode.setHint(R.string.sms_hint);
				mUserSendMessage.setEnabled(false);
				mUserSubmit.setEnabled(false);
				((PhoneServiceUtility) mSocialService).sendPhoneCode1(phone, true);
				// 倒计时
				TimeReclen = 60;
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessageDelayed(msg, 1000);
			}

		});

		// 添加密码的监听
		mUserPwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					String password = getRealString(mUserPwdEdit.getText().toString());
					// 设置显示提示信息
					if (password.length() == 0) {
						mUserPwdEdit.setHint(R.string.password_hint);
					} else {
						// Writing the trimmed text back fires the password watcher below, so the
						// submit rule is checked again.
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
			public void afterTextChanged(Editable s) {
				// Same submit rule as the account watcher, run on each password edit.
				String pwd = getRealString(mUserPwdEdit.getText().toString());
				String nextPwd = getRealString(mUserPwdNextEdit.getText().toString());
				String acnt = getRealString(mUserAcntEdit.getText().toString());
				String code = getRealString(mUserPhoneCode.getText().toString());

				if (!TextUtils.isEmpty(acnt)
						&& acnt.length() == 11
						&& !TextUtils.isEmpty(code)
						&& (code.length() == 4 || code.length() == 6)
						&& !TextUtils.isEmpty(pwd)
						&& pwd.equals(nextPwd)
						&& pwd.length() >= 6
						&& pwd.length() <= 18) {
					mUserSubmit.setEnabled(true);
				}
			}
		});
		mPwdLookImageBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String pwd = mUserPwdEdit.getText().toString();
				// Changing the input type switches between visible and masked text. setSelection
				// then puts the cursor back at the end of the current text.
				if (isChecked) {
					mUserPwdEdit
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mUserPwdEdit
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				if (!TextUtils.isEmpty(pwd)) {
					mUserPwdEdit.setSelection(pwd.length());
				}
			}
		});
		// 添加确认密码的监听
		mUserPwdNextEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String password = getRealString(mUserPwdNextEdit.getText().toString());
					// 设置显示提示信息
					if (password.length() == 0) {
						mUserPwdNextEdit.setHint(R.string.password_hint_again);
					} else {
						mUserPwdNextEdit.setText(password);
					}
				}
			}
		});
		mUserPwdNextEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Same submit rule, run on each edit of the confirmation field.
				String pwd = getRealString(mUserPwdEdit.getText().toString());
				String nextPwd = getRealString(mUserPwdNextEdit.getText().toString());
				String acnt = getRealString(mUserAcntEdit.getText().toString());
				String code = getRealString(mUserPhoneCode.getText().toString());

				if (!TextUtils.isEmpty(acnt)
						&& acnt.length() == 11
						&& !TextUtils.isEmpty(code)
						&& (code.length() == 4 || code.length() == 6)
						&& !TextUtils.isEmpty(pwd)
						&& pwd.equals(nextPwd)
						&& pwd.length() >= 6
						&& pwd.length() <= 18) {
					mUserSubmit.setEnabled(true);
				}
			}
		});
		mPwdLookAgainImageBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String pwd = mUserPwdNextEdit.getText().toString();
				if (isChecked) {
					mUserPwdNextEdit
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mUserPwdNextEdit
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				if (!TextUtils.isEmpty(pwd)) {
					mUserPwdNextEdit.setSelection(pwd.length());
				}
			}
		});

		mUserSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Allows 6 to 18 non-whitespace characters that are not all letters, not all
				// digits and not all symbols or underscores. For example, abcdef, 123456 and
				// !!!!!! fail, abc 123 fails on the space, and abc123 passes.
				String reg = "^(?![A-Za-z]+$)(?!\\d+$)(?![\\W_]+$)\\S{6,18}$";
				String pwd = getRealString(mUserPwdEdit.getText().toString());
				Pattern p = Pattern.compile(reg);
				Matcher m = p.matcher(pwd);
				if (!m.matches()) {
					Toast.makeText(ForgetActivity.this, R.string.password_match_error, Toast.LENGTH_SHORT).show();
				} else {
					String nextPwd = getRealString(mUserPwdNextEdit.getText().toString());
					String acnt = getRealString(mUserAcntEdit.getText().toString());
					String code = getRealString(mUserPhoneCode.getText().toString());

					// Hashing only starts when the two trimmed entries are equal; otherwise an
					// error dialog explains the mismatch.
					if (pwd != null && pwd.equals(nextPwd)) {
						try {
							// Only the account and the output of
							// AuthUtl.calculateUserPassword("sha", ...) go into RegistInfo. The
							// SMS code goes to resetPwd as a separate argument.
							SocialServiceIfc.RegistInfo regInfo =
									new SocialServiceIfc.RegistInfo(acnt, AuthUtl.calculateUserPassword("sha", nextPwd));

							mSocialService.resetPwd(regInfo, code);
							// The dialog can't be cancelled, so it closes only through the dismiss
							// calls in the callbacks below.
							mProgressDialog = new ArteryProgressbarDialog(ForgetActivity.this);
							mProgressDialog.setMessage(getString(R.string.generic_msg_processing_now));
							mProgressDialog.setCanceledOnTouchOutside(false);
							mProgressDialog.setCancelable(false);
							mProgressDialog.show();
						} catch (NoSuchAlgorithmException e) {
							// Both hashing exceptions take the same UI failure path as a failed
							// server call.
							onResetPasswordFailed(e);
						} catch (UnsupportedEncodingException e) {
							onResetPasswordFailed(e);
						}
					} else {
						String errTitle = mContext.getString(R.string.error_password_same_title);
						String errMsg = mContext.getString(R.string.error_password_same_msg);
						showErrorDialog(errTitle, errMsg, ForgetActivity.this);
					}
				}
			}
		});

	}

	/**
	 * 去除输入信息前后的空格
	 *
	 * @param str
	 *            需要去除的空格
	 * @return 返回去除空格后的字符串
	 */
	private String getRealString(String str) {
		// A null input gives an empty string. For example, "  138 " becomes "138", and "a b" keeps
		// its inner space.
		String reStr = str;
		if (null == reStr)
			return new String();
		reStr = reStr.replaceAll(REG_START_SPACE, EXTAG_NO_FONT);
		reStr = reStr.replaceAll(REG_END_SPACE, EXTAG_NO_FONT);
		return reStr;
	}

	/** 修改密码成功 */
	@Override
	public void onResetPassword(final JSONObject result) {
		// The callback work is posted to mHandler, so the dialog and Toast code runs on the thread
		// that owns that Handler. The work is skipped once the activity is finishing.
		if (!isFinishing()) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					// This default text is shown only if the result has no "msg" string; the
					// screen then closes with finish().
					String msg = "修改密码成功";
					try {
						msg = result.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(ForgetActivity.this, msg, Toast.LENGTH_SHORT).show();
					finish();
				}
			});
		}
	}

	/** 修改密码失败 */
	@Override
	public void onResetPasswordFailed(final Exception e) {
		if (!isFinishing()) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					String errTitle = mContext.getString(R.string.error_reset_password_title);
					// IOException and HttpHostConnectException get the network message, any other
					// exception with a message shows that message, and a null exception or null
					// message gets the generic reset text.
					if (e != null && e.getMessage() != null) {
						String errMsg = new String();
						if (e instanceof IOException || e instanceof HttpHostConnectException) {
							errMsg = getString(R.string.error_intent_msg);
						} else {
							errMsg = e.getMessage().toString();
						}
						showErrorDialog(errTitle, errMsg, ForgetActivity.this);
					} else {
						String errMsg = mContext.getString(R.string.error_reset_password_msg);
						showErrorDialog(errTitle, errMsg, ForgetActivity.this);
					}
				}
			});
		}
	}

	/** 验证码按钮的倒计时 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Each message handled here takes one second off and queues the next message
					// only while time is left, so one chain of messages makes one countdown.
					TimeReclen = TimeReclen - 1;
					if (TimeReclen > 0) {
						mUserSendMessage.setText(getString(R.string.send_sms, TimeReclen));
						Message newMsg = new Message();
						newMsg.what = 1;
						mHandler.sendMessageDelayed(newMsg, 1000);
					} else {
						mUserSendMessage.setText(getString(R.string.send_sms_more));
						mUserSendMessage.setEnabled(true);
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onSendPhoneCode() {
		// Queues a what=1 message, which the countdown above handles one second later, in place
		// of the one the click queued, so one countdown runs.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// TimeReclen is not reset here; the countdown carries on from its current value,
				// with the next tick one second after this runs.
				mHandler.removeMessages(1);
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessageDelayed(msg, 1000);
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
					String errTitle = getString(R.string.error_reset_password_title);
					String errMsg = new String();
					// The null or empty message check comes first. So an IOException with no
					// message gets error_internal_msg, not the network message.
					if (e.getMessage() == null || "".equals(e.getMessage())) {
						errMsg = getString(R.string.error_internal_msg);
					} else if (e instanceof IOException || e instanceof HttpHostConnectException) {
						errMsg = getString(R.string.error_intent_msg);
					} else {
						errMsg = e.getMessage().toString();
					}
					// The failure is shown in a dialog. The SMS button is not re-enabled here and
					// stays tied to the countdown.
					showErrorDialog(errTitle, errMsg, ForgetActivity.this);
				}
			});
		}
	}
}
