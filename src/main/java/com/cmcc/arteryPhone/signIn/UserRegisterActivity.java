/*
 * Registers a new account from an account field and a password field, both trimmed of leading and
 * trailing whitespace. An email account is registered straight away: the password is hashed with
 * AuthUtl "sha", a progress dialog is shown and the inherited mSocialService is called. A phone
 * account is passed with its trimmed plaintext password to UserRegisterPhoneVerifyActivity.
 * Service results arrive through the overridden callbacks, which post their UI work on mHandler.
 * On success the user info and login session are stored, and after one second the gender selection
 * screen opens.
 */
package com.cmcc.arteryPhone.signIn;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.cmcc.arteryPhone.PushUserInfoJsonTool;
import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.generic.AuthUtl;
import com.cmcc.arteryPhone.generic.CheckEmailAndPhone;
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

public class UserRegisterActivity extends ServiceActivityBase {

	/**
	 * Extra key under which TAG is sent to the gender selection screen.
	 */
	public static final String INTENT_FROM="intent_from";
	//用户手机号码或电子邮件和密码
	private EditText mUserPwdEdit=null;
	private EditText mUserAcntEdit=null;

	/**
	 * The trimmed password must be longer than this: "abcdef" (6) does not enable the button,
	 * "abcdefg" (7) does.
	 */
	private static final int MINE_PWD_LENGTH=6;
	
	//用户注册
	private Button mUserRegisterBtn=null;
	
	private ImageButton mPwdLookImageBtn=null;

	public static final String TAG="RegisterActivity";
	private final String REG_START_SPACE="^[\\s]*";					//首空格  ^[\s]表示在起首位置为空格
	private final String REG_END_SPACE="[\\s]*$";					//尾空格   [\s]*$表示在中间和末尾不限制空格的个数，$表示结束标记
	private static final String RES_SPACE="";
	private boolean mIsShowPwd=false;
	private ImageView mAcntJudgeImage=null;
	/**
	 * Created with the activity, so it is bound to the main thread's looper; the service callbacks
	 * post all UI changes through it.
	 */
	private Handler mHandler=new Handler();
	
	private UserInfoStore mUserInfo=null;		//用户信息数据

	/**
	 * Built anew on each accepted register tap and null before the first; every dismiss checks for
	 * null.
	 */
	private ArteryProgressbarDialog mProgressDialog=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_register_layout);
		
		//用户Social服务接口获取
		if(mSocialService==null){
			mSocialService=new PhoneServiceUtility(this);
		}
		
		//页面服务回调注册
		mSocialService.setCallback(this);
		
		if(mUserInfo==null){
			mUserInfo=UserInfoStore.getInstance();
		}
		
		// Views must be found before the listeners are attached, since each listener setup
		// dereferences them.
		addViewOfActivity();
		setUserAcntEditListener();
		setUsePwdEditListener();
		setOnUserRegisterBtnListener();
		setOnPwdLookBtnListener();
	}


	private void addViewOfActivity(){
		
		mUserPwdEdit=(EditText)findViewById(R.id.register_user_password_edit);
		mUserAcntEdit=(EditText)findViewById(R.id.register_user_acnt_edit);
		//获取Show密码按钮
		mPwdLookImageBtn=(ImageButton)findViewById(R.id.register_user_password_look);
		mUserRegisterBtn=(Button)findViewById(R.id.user_register_button);
		
		//获取账户检查图标
		mAcntJudgeImage=(ImageView)findViewById(R.id.check_user_acnt_img);
		//隐藏账号检查图标
		setAcntJudgeImageVisibility(View.INVISIBLE);
	}


	private void setOnPwdLookBtnListener(){
		mPwdLookImageBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Flip the state first, then pick the icon and input type; the visible-password
				// variation shows the characters.
				mIsShowPwd=!mIsShowPwd;
				if(mIsShowPwd){
					//如果按了SHOW键，显示密码字符
					mPwdLookImageBtn.setBackgroundResource(R.drawable.icon_look_dark);
					mUserPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					mPwdLookImageBtn.setBackgroundResource(R.drawable.icon_close_dark);
					mUserPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT |
							InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}
	
	private void setOnUserRegisterBtnListener(){
		mUserRegisterBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//正则表达式去除空格
				//注册用户具体信息
				String name=getRealString(mUserAcntEdit.getText().toString());
				String pwd=getRealString(mUserPwdEdit.getText().toString());
				// The account is accepted if any one of the mainland phone, Taiwan phone or email
				// checks passes; otherwise only a short toast is shown.
				if((CheckEmailAndPhone.isCH_znCellphone(name)==false)&&(CheckEmailAndPhone.isCH_twCellPhone(name)==false)&&
						(CheckEmailAndPhone.isEmailphone(name)==false)){
					Toast.makeText(UserRegisterActivity.this, "\u6ce8\u518c\u5931\u8d25\uff0c\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801\uff01", Toast.LENGTH_SHORT).show();
				}else{
					// The dialog is built for both branches but shown only on the email branch.
					mProgressDialog=new ArteryProgressbarDialog(UserRegisterActivity.this);
					mProgressDialog.setMessage(getString(R.string.generic_msg_processing_now));
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setCancelable(false);
					
					if(CheckEmailAndPhone.isEmailphone(name)){
						mProgressDialog.show();
						try {
							// A hashing failure goes to onUserRegistFailed, which dismisses the
							// dialog that was just shown.
							pwd=AuthUtl.calculateUserPassword("sha", pwd);
							mSocialService.userRegist(new SocialServiceIfc.RegistInfo(name,pwd),true,null);
						} catch (NoSuchAlgorithmException e) {
							onUserRegistFailed(e);
						}catch(UnsupportedEncodingException e){
							onUserRegistFailed(e);
						}
					}else{
						// Phone registration continues on the verification screen, which receives
						// the trimmed account and the unhashed password under these keys.
						Intent intent=new Intent(UserRegisterActivity.this, UserRegisterPhoneVerifyActivity.class);
						intent.putExtra("intent_phone_key", name);
						intent.putExtra("intent_user_password_key", pwd);
						startActivity(intent);
					}
				}
			}
		});
	}
	
	private void setUsePwdEditListener(){
		mUserPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// On losing focus, an empty field shows its hint; otherwise the trimmed text is
				// written back.
				if(!hasFocus){
					String password=getRealString(mUserPwdEdit.getText().toString());
					if(password.length()==0){
						mUserPwdEdit.setHint(R.string.user_register_user_pwd_edit_hint);
					}else{
						// Writing the text back fires this field's TextWatcher again.
						mUserPwdEdit.setText(password);
					}
				}
			}
		});
		
		//关键字监听
		mUserPwdEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			@Override
			public void afterTextChanged(Editable editable)
			{
				String pwd=getRealString(mUserPwdEdit.getText().toString());
				String acnt=getRealString(mUserAcntEdit.getText().toString());
				// The watchers only ever enable the button; nothing here disables it again.
				if((pwd.length()>UserRegisterActivity.MINE_PWD_LENGTH)&&
						acnt.length()>0){
					setRegisterBtnEnable(true);
				}
			}
		});
	}
	
	private void setUserAcntEditListener(){
		mUserAcntEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(!hasFocus){
					String userAcnt=getRealString(mUserAcntEdit.getText().toString());
					if(userAcnt.length()==0){
						mUserAcntEdit.setHint(R.string.user_register_user_email_phonel_edit_hint);
					}else{
						String name=getRealString(mUserAcntEdit.getText().toString());
						// Only text that passes one of the two phone checks reaches a service
						// check; anything else gets a toast instead.
						if((CheckEmailAndPhone.isCH_znCellphone(name)==false)&&
								(CheckEmailAndPhone.isCH_twCellPhone(name)==false)){
							Toast.makeText(UserRegisterActivity.this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801\uff01", Toast.LENGTH_SHORT).show();
						}else{
							if(CheckEmailAndPhone.isEmailphone(name)){
								//查询邮箱是否存在
								mSocialService.checkEmail(name);
							}else{
								mSocialService.checkPhonel(name);
							}
						}
						// The trimmed text is written back even when the toast was shown.
						mUserAcntEdit.setText(userAcnt);
					}
				}
			}
		});
		
		//关键字监听
		mUserAcntEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// Any edit to the account hides the check icon, so a result for the old text is
				// not left on screen.
				setAcntJudgeImageVisibility(View.INVISIBLE);
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			@Override
			public void afterTextChanged(Editable editable)
			{
				String pwd=getRealString(mUserPwdEdit.getText().toString());
				String acnt=getRealString(mUserAcntEdit.getText().toString());
				if((pwd.length()>UserRegisterActivity.MINE_PWD_LENGTH)&&
						acnt.length()>0){
					setRegisterBtnEnable(true);
				}
			}
		});
	}
	
	/**
	 * Strips only leading and trailing whitespace and keeps inner spaces: "  a b  " becomes "a b";
	 * null becomes the empty string.
	 */
	private String getRealString(String str){
		if(str==null){
			return RES_SPACE;
		}
		
		str=str.replaceAll(REG_START_SPACE, RES_SPACE);
		return str.replaceAll(REG_END_SPACE, RES_SPACE);
	}


	private void setRegisterBtnEnable(boolean isEnabled){
		mUserRegisterBtn.setEnabled(isEnabled);
	}
	@Override
	public void onCheckAcnt(Boolean isExist, String msg) {
		// Apart from the finishing guard, nothing is done with the account check result.
		if(isFinishing()){
	        return;
	    }
	}
	
	private void setAcntJudgeImageVisibility(int visibile){
		mAcntJudgeImage.setVisibility(visibile);
	}
	
	private void setAcntJudgeImageDrawable(int imageId){
		mAcntJudgeImage.setBackgroundResource(imageId);
	}
	
	@Override
	public void onCheckAcntFailed(Exception e) {
	}

	@Override
	public void onCheckEmail(final Boolean isExist, String msg) {
		if(isFinishing()){
	        return;
	    }
		// The existence flag picks the icon: an existing email gets the error icon, a free one the
		// right icon.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(isExist){
					setAcntJudgeImageDrawable(R.drawable.icon_check_info_error);
				}else{
					setAcntJudgeImageDrawable(R.drawable.icon_check_info_right);
				}
				setAcntJudgeImageVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onCheckEmailFailed(Exception e) {
	}

	/**
	 * 手机号码检查结果回调
	 * */
	@Override
	public void onCheckPhonel(final Boolean isExist, String msg) {
		if(isFinishing()){
	        return;
	    }
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(isExist){
					setAcntJudgeImageDrawable(R.drawable.icon_check_info_error);
				}else{
					setAcntJudgeImageDrawable(R.drawable.icon_check_info_right);
				}
				setAcntJudgeImageVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onCheckPhonelFailed(Exception e) {
	}

	/**
	 * 注册成功调用该方法
	 * */
	@Override
	public void onUserRegist(Object object) {
		// Every result callback returns early once the activity is finishing, so no UI work is
		// done on a closing screen.
		if(isFinishing()){
	        return;
	    }
		// Login is marked as succeeded before the user info is saved.
		if(mUserInfo!=null){
			mUserInfo.setUserLoginSucceed(UserRegisterActivity.this, true);
		}
		
		if(isFinishing()){
	        return;
	    }
		
		//用户信息记录
		if(object instanceof JSONObject){
			try{
				saveUserInfo((JSONObject)object);
			}catch(JSONException e){
				// A parse failure is reported as a registration failure, and the return skips the
				// success screen.
				onUserRegistFailed(e);
				return;
			}
		}
		
		// After a 1000 ms delay the dialog is dismissed, a toast is shown and gender selection
		// opens.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mProgressDialog!=null){
					mProgressDialog.dismiss();
				}
				Toast.makeText(UserRegisterActivity.this, "\u6ce8\u518c\u6210\u529f", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(UserRegisterActivity.this,UserInfoGenderSelectActivity.class);
				intent.putExtra(INTENT_FROM,TAG);
				UserRegisterActivity.this.startActivity(intent);
				// Finishing removes this screen, so Back from gender selection does not return to
				// it.
				UserRegisterActivity.this.finish();
			}
		}, 1000);
	}

	@Override
	public void onUserRegistFailed(final Exception e) {
		if(isFinishing()){
	        return;
	    }
		if(mUserInfo!=null){
			// Failure clears the login flag set on success.
			mUserInfo.setUserLoginSucceed(UserRegisterActivity.this, false);
		}
		//消息提示框
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mProgressDialog!=null){
					mProgressDialog.dismiss();
				}
				// A dialog from the factory is preferred; without one, a generic internal-error
				// dialog is shown, using the exception's message when it has one.
				ArteryAlertDialogBuilder builder=DialogFactory.createIntentNormalDialog(UserRegisterActivity.this,e);
				if(builder!=null){
					builder.create().show();
				}else{
					String errorTitle=getString(R.string.error_internal_title);
					String errorMsg=getString(R.string.error_internal_msg);
					if((e!=null) && (e.getMessage()!=null)){
						errorMsg=e.getMessage();
					}
					showErrorDialog(errorTitle,errorMsg,UserRegisterActivity.this);
				}
			}
		});
	}

	@Override
	public void onExceptionFailed(final int errMsgId) {
		// The error message id passed in is not used; the generic internal-error text is always
		// shown.
		if(isFinishing()){
	        return;
	    }
		if(mUserInfo!=null){
			mUserInfo.setUserLoginSucceed(UserRegisterActivity.this, false);
		}
		//消息提示框
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mProgressDialog!=null){
					mProgressDialog.dismiss();
				}
				String errorTitle=getString(R.string.error_internal_title);
				String errorMsg=getString(R.string.error_internal_msg);
				showErrorDialog(errorTitle,errorMsg,UserRegisterActivity.this);
			}
		});
	}
	
	/**
	 * 保存用户信息
	 * */
	private void saveUserInfo(JSONObject userInfo)throws JSONException{
		if(userInfo==null){
			return;
		}
		
		if(mUserInfo==null){
			mUserInfo=UserInfoStore.getInstance();
		}
		
		// getString throws JSONException when "id" is missing, and onUserRegist then reports
		// failure; the id is parsed as an Integer.
		String userId=userInfo.getString("id");
		String userName=getRealString(mUserAcntEdit.getText().toString());
		mUserInfo.setCurrentUserName(UserRegisterActivity.this,userName);
		mUserInfo.setUserId(Integer.valueOf(userId));
		
		UserVerifySession currentUserVerifySession=UserVerifySession.create();
		// Only a Taiwan phone match stores the name as a phone with key "user.phone"; every other
		// name is stored as an email.
		if(CheckEmailAndPhone.isCH_twCellPhone(userName)){
			currentUserVerifySession.setUserLoginKey("user.phone");
			mUserInfo.setUserPhonel(userName);
		}else{
			currentUserVerifySession.setUserLoginKey("user.email");
			mUserInfo.setUserEmail(userName);
		}
		
		long loginTime=System.currentTimeMillis();
		currentUserVerifySession.setServiceLoginTime(loginTime,this);
		mUserInfo.setIsDefaultMember(false);
		// Saves the collected user info under "admin_info_pref", keyed by the user name.
		mUserInfo.infoStore(UserRegisterActivity.this,"admin_info_pref", userName);
		
		String userPwd=getRealString(mUserPwdEdit.getText().toString());
		
		//用户名
		currentUserVerifySession.setUserLoginName(userName);
		// The password is re-read from the field and hashed again for the stored session; if
		// hashing throws, the trimmed plaintext is stored instead.
		String userCalPwd=new String();
		try {
			userCalPwd=AuthUtl.calculateUserPassword("sha", userPwd);
		} catch (NoSuchAlgorithmException ex) {
			userCalPwd=userPwd;
		}catch(UnsupportedEncodingException ex){
			userCalPwd=userPwd;
		}
		//用户登录密码（计算获得）
		currentUserVerifySession.setUserLoginPwd(userCalPwd);
		// The session is stored before pushUserInfoJson is called with the same session.
		currentUserVerifySession.sessionStore(UserRegisterActivity.this);
		
		PushUserInfoJsonTool.pushUserInfoJson(userInfo,mUserInfo,currentUserVerifySession,UserRegisterActivity.this);
	}


	/**
	 * Login results are not expected on this screen, so both login callbacks are empty.
	 */
	@Override
	public void onLogin(Object object) {
	}


	@Override
	public void onLoginFailed(Exception e) {
	}

}
