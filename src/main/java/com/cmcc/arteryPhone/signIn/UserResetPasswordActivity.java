/*
 * Resets the password for a phone number. The send button checks the number format and requests an
 * SMS code, and a 60-second countdown on mHandler message 1 blocks resending. The action bar's
 * confirm button sends the SHA-hashed new password and the code through resetPwd. The replies
 * arrive in onResetPassword and onResetPasswordFailed, which post to mHandler to dismiss the
 * progress dialog and then either finish or show an error.
 */
package com.cmcc.arteryPhone.signIn;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.generic.AuthUtl;
import com.cmcc.arteryPhone.generic.CheckEmailAndPhone;
import com.cmcc.arteryPhone.generic.service.SocialServiceIfc;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class UserResetPasswordActivity extends ServiceActivityBase{
	private EditText mUserPhoneEdit;
	private EditText mUserPwdEdit;
	private EditText mUserPwdNextEdit;
	private Button mUserSendMessage;
	private EditText mUserPhoneCode;
	/**
	 * Seconds left before another code can be requested. Each send resets it to 60 and each
	 * handler tick takes one off.
	 */
	private int TimeReclen = 60;
	private final String EXTAG_NO_FONT = "";
	/**
	 * Matches any run of leading whitespace, possibly empty. Replacing it with EXTAG_NO_FONT trims
	 * the start, and REG_END_SPACE does the same for the end.
	 */
	private final String REG_START_SPACE = "^[\\s]*";
	private final String REG_END_SPACE = "[\\s]*$";
	private Context mContext;
	private ArteryProgressbarDialog mProgressDialog;
	private UserInfoStore mUserInfo;
	/**
	 * Set by initActionBar, which runs after addViewOfActivity. The code-field watcher reads it
	 * only when text changes, and that happens after onCreate.
	 */
	private ActionBar actionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_reset_password_layout);
		if (mSocialService == null) {
			mSocialService = new PhoneServiceUtility(UserResetPasswordActivity.this);
		}
		mSocialService.setCallback(UserResetPasswordActivity.this);
		mContext = UserResetPasswordActivity.this;
		if (mUserInfo == null) {
			mUserInfo = UserInfoStore.getInstance();
		}
		addViewOfActivity();
		// Stays disabled until the phone watcher sees non-blank text.
		mUserSendMessage.setEnabled(false);
		initActionBar();
	}
	
	private void addViewOfActivity(){
		mUserPhoneEdit = (EditText) findViewById(R.id.reset_phone_edit);
		mUserPwdEdit = (EditText) findViewById(R.id.reset_user_password_edit);
		mUserPwdNextEdit = (EditText) findViewById(R.id.reset_user_password_edit_agin);
		mUserPhoneCode = (EditText) findViewById(R.id.reset_pwd_sms_id_edit);
		mUserSendMessage = (Button) findViewById(R.id.reset_send_sms_button);
		
		mUserPhoneCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any change to the code field enables the confirm button, and nothing here
				// disables it again.
				actionBar.getCustomView().findViewById(R.id.family_action_add_button).setEnabled(true);
			}
		});
		mUserPhoneEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable edit) {
				// Whitespace-only input such as "  " trims to "" and leaves the button disabled.
				// Once the button is enabled, clearing the field does not disable it.
				String phoneNumber = getRealString(mUserPhoneEdit.getText().toString());
				if (phoneNumber != null && !"".equals(phoneNumber)) {
					mUserSendMessage.setEnabled(true);
				}
			}
		});
		
		mUserSendMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The untrimmed text is what gets validated and sent.
				String phoneNumber = mUserPhoneEdit.getText().toString();
				
				// The number is accepted if either format checker accepts it.
				boolean phoneContract =CheckEmailAndPhone.isCH_twCellPhone(phoneNumber) || 
						CheckEmailAndPhone.isCH_znCellphone(phoneNumber);
				if (phoneNumber == null || "".equals(phoneNumber) || !phoneContract) {
					Context context = UserResetPasswordActivity.this;
					String title = context.getString(R.string.error_reset_pwd_no_phone_title);
					String msg = context.getString(R.string.error_reset_pwd_no_phone_msg);
					showErrorDialog(title, msg, UserResetPasswordActivity.this);
				} else{
					mUserSendMessage.setEnabled(false); // 倒计时结束前不能再发送
					((PhoneServiceUtility)mSocialService).sendPhoneCode(phoneNumber, true);

					// The button only comes back when the previous countdown ends, so this starts
					// the one tick chain afresh.
					TimeReclen = 60;
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessageDelayed(message, 1000);
				}
			}
		});
		
	}
	
	/**
	 * Counts the resend button down once a second with message 1 and restores its label and
	 * enabled state at zero.
	 */
	private final Handler mHandler =new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				TimeReclen--;
				if(TimeReclen>0){
					mUserSendMessage.setText(TimeReclen+mContext.getString(R.string.user_register_button_count));
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessageDelayed(message, 1000);
				}else{
					mUserSendMessage.setText(mContext.getString(R.string.user_register_send_sms_msg));
					mUserSendMessage.setEnabled(true);
				}
				break;
			}
			super.handleMessage(msg);
		}
	
	};
	/**
	 * Sets up the custom action bar; its confirm button submits the password reset.
	 */
	private void initActionBar() {
		actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.family_add_actionbar);
		View view = actionBar.getCustomView();
		view.findViewById(R.id.family_action_add_button).setEnabled(false);
		((TextView) view.findViewById(R.id.family_action_add_button)).setText(R.string.userinfo_edit_title_ok);
		view.findViewById(R.id.family_action_add_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = mUserPwdEdit.getText().toString();
				String passwordAgin = mUserPwdNextEdit.getText().toString();
				String mobileNum = mUserPhoneEdit.getText().toString();
				String code = mUserPhoneCode.getText().toString();
				// Any two equal strings pass, both empty ones included. For example, "abc" and
				// "abc" go on to the request, while "abc" and "abd" show the mismatch dialog.
				if(password!=null && password.equals(passwordAgin)){
					try {
						// The hash is taken from the confirmation field, and the phone number is
						// sent untrimmed.
						SocialServiceIfc.RegistInfo registInfo = new SocialServiceIfc.RegistInfo(mobileNum, AuthUtl.calculateUserPassword("sha", passwordAgin));
						mSocialService.resetPwd(registInfo, code);
						// The dialog is shown after resetPwd is called, but the result callbacks
						// only post their work to mHandler. Their dismissal runs after this click
						// handler returns, so it acts on the dialog created here.
						mProgressDialog = new ArteryProgressbarDialog(UserResetPasswordActivity.this);
						mProgressDialog.setMessage(getString(R.string.generic_msg_processing_now));
						mProgressDialog.setCanceledOnTouchOutside(false);
						mProgressDialog.setCancelable(false);
						mProgressDialog.show();
					} catch (NoSuchAlgorithmException e) {
						// A hashing failure takes the same path as a service failure. No new
						// dialog was created, so mProgressDialog is null or an earlier one.
						onResetPasswordFailed(e);
					} catch (UnsupportedEncodingException e) {
						onResetPasswordFailed(e);
					}
				}else {
					Context context = UserResetPasswordActivity.this;
					String title = context.getString(R.string.error_password_same_title);
					String msg = context.getString(R.string.error_password_same_msg);
					showErrorDialog(title, msg, UserResetPasswordActivity.this);
				} 			
			}
		});
	}
	/** Trims leading and trailing whitespace. */
	private String getRealString(String str){
		if (str == null) {
			return new String();
		}
		// For example, "  abc  " becomes "abc", and inner spaces stay.
		return str.replaceAll(REG_START_SPACE, EXTAG_NO_FONT).replaceAll(REG_END_SPACE, EXTAG_NO_FONT);
	}
	@Override
	public void onResetPassword(JSONObject json) {
		if (!isFinishing()) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					Toast.makeText(UserResetPasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
					// Finishing returns to the previous screen after the success toast.
					finish();
				}
			});
		}
	}
	@Override
	public void onResetPasswordFailed(final Exception e) {
		if (!isFinishing()) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					String title = mContext.getString(R.string.error_reset_password_title);
					// A null exception or message shows the generic reset-failed text, while an
					// empty message is shown as it is.
					if (e != null && e.getMessage() != null) {
						showErrorDialog(title, e.getMessage(), UserResetPasswordActivity.this);
					}else {
						String msg = mContext.getString(R.string.error_reset_password_msg);
						showErrorDialog(title, msg, UserResetPasswordActivity.this);	
					}
				}
			});
		}
	}
}
