/*
 * Login screen: it trims the name and password fields, enables the login button only when both
 * pass a check, hashes the password with AuthUtl and calls login on the service. The service
 * replies through the inherited callbacks: onLogin stores the account data through
 * saveServiceUserInfo and then requests the bound devices, and onGetActivatedEquipment writes
 * their codes to shared preferences, opens StandbyActivity and finishes this screen. Each failure
 * callback dismisses the progress dialog and then either shows an error dialog or, for the device
 * request, still moves on to StandbyActivity. Callbacks post their UI work to mHandler and do
 * nothing once the activity is finishing.
 */
package com.cmcc.arteryPhone.signIn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录页面
 * 
 */
public class UserLoginActivity extends ServiceActivityBase {
	
	/**
	 * Tag for the warnings logged when the password hash for the session cannot be computed.
	 */
	private static final String TAG = "UserLoginActivity";
	
	/**
	 * The trimmed password must be longer than this: "1234" keeps login disabled, while "12345"
	 * enables it.
	 */
	private static final int MINE_PWD_LENGTH = 4;//最小密码长度

	/**
	 * A new dialog is made on each login click; it cannot be cancelled, so only a later callback
	 * dismisses it.
	 */
	private ArteryProgressbarDialog mProgressDialog;//圆圈等待框 

	// 登录页面，用户名编辑控件
	private EditText mUserNameEdit = null;
	// 登录页面，用户密码编辑控件
	private EditText mUserPwdEdit = null;
	// 登录页面，用户登录点击按钮
	private Button mUserLoginBtn = null;
	// 登录页面，用户忘记密码文本
	private TextView mUserLosePwdBtn = null;
	
	/** 正则表达式检查空格 */
	private static final String RES_SPACE = "";
	/**
	 * Used in getRealString: this pattern matches any leading whitespace, and the next one matches
	 * any trailing whitespace.
	 */
	private final String REG_START_SPACE = "^[\\s]*";
	private final String REG_END_SPACE = "[\\s]*$";
	
	/**
	 * Created with the activity, so it is bound to that thread's looper and posted runnables run
	 * on the UI thread whatever thread delivers the callbacks.
	 */
	private Handler mHandler = new Handler();//主UI handler
	
	private UserInfoStore mUserInfo = null;//本机用户信息存取类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_login_layout);
		
		// A service assigned earlier is kept; otherwise a PhoneServiceUtility is built with this
		// activity.
		if(mSocialService==null){
			mSocialService=new PhoneServiceUtility(this);
		}
		// Registers this activity so the service's replies reach the overrides below.
		mSocialService.setCallback(this);
		
		if (mUserInfo == null) {
			mUserInfo = UserInfoStore.getInstance();
		}

		// Views must be looked up before the button is disabled and the listeners are attached,
		// since those steps use these fields.
		addViewOfActivity();
		
		/** 设置正确登录按钮为false，得用户输入信息后才能按 */
		setLoginBtnEnable(false);
		
		/** 设置用户名异常字符监听器 */
		setUserNameEditListener();

		/** 设置用户密码异常字符监听器 */
		setUsePwdEditListener();
		
		/** 设置用户登录按钮监听 */
		setOnUserLoginBtnListener();
		
		/** 设置用户忘记密码按钮监听 */
		setOnUserLosePwdBtnListener();
	}

	/**
	 * 初始化用户登录控件对象
	 */
	private void addViewOfActivity() {
		// 登录页面，用户名编辑控件
		mUserNameEdit = (EditText) findViewById(R.id.user_name_login_edit);
		// 登录页面，用户密码编辑控件
		mUserPwdEdit = (EditText) findViewById(R.id.user_password_login_edit);
		// 登录页面，用户登录点击按钮
		mUserLoginBtn = (Button) findViewById(R.id.user_login_btn);
		// 登录页面，用户忘记密码文本
		mUserLosePwdBtn = (TextView) findViewById(R.id.user_lose_pwd_text);
	}
	
	/**
	 * 设置用户名编辑框监听器
	 */
	private void setUserNameEditListener()
	{
		//---------替换提示信息---------
		mUserNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			// When focus leaves, an empty trimmed name restores the hint; otherwise the trimmed
			// text is written back, which fires afterTextChanged and checks the button again.
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				//当前不是焦点状态，即失去了焦点时
				if(!hasFocus)
				{
					//去掉有些输入法默认带的空格
					String userName = getRealString(mUserNameEdit.getText().toString());
					if( userName.length() == 0 )
					{
						mUserNameEdit.setHint( R.string.login_user_name_edit_hint );
					}
					else
					{
						mUserNameEdit.setText(userName);
					}
				}
			}
			
		});
		
		//---------这是key值监听对象---------
		mUserNameEdit.addTextChangedListener( new TextWatcher(){
	
			// Both fields run the same check, so editing either one re-evaluates the button using
			// the current value of the other.
			@Override
			public void afterTextChanged(Editable s) {
				//去掉有些输入法默认带的空格
				String name = getRealString( mUserNameEdit.getText().toString() );
				// 取得当前用户密码且去掉有些输入法默认带的空格
		    	String pwd = getRealString(mUserPwdEdit.getText().toString());

		    	// 当用户名不为空且密码长度大于最小密码长度时，登录按钮才能点击
		    	if( pwd.length() > MINE_PWD_LENGTH && !RES_SPACE.equals( name ) )
		    	{
		    		setLoginBtnEnable( true );
		    	}
		    	else
		    	{
		    		setLoginBtnEnable( false );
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

	

	/**
	 * 设置密码编辑框监听器
	 */
	private void setUsePwdEditListener()
	{
		
		//---------替换提示信息---------
		mUserPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				
				// The hint is shown only while the field has focus and is cleared when focus
				// leaves.
				if(hasFocus)
				{
					mUserPwdEdit.setHint( R.string.login_user_pwd_edit_hint );
				}
				else
				{
					mUserPwdEdit.setHint(null);
				}
			}
			
		});
		
		// Mirrors the name watcher, so the button state stays correct whichever field changes
		// last.
		mUserPwdEdit.addTextChangedListener( new TextWatcher(){
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				// 取得当前用户名且去掉有些输入法默认带的空格
		    	String name = getRealString(mUserNameEdit.getText().toString());
				// 取得当前用户密码且去掉有些输入法默认带的空格
		    	String pwd = getRealString(mUserPwdEdit.getText().toString());

		    	// 当用户名不为空且密码长度大于最小密码长度时，登录按钮才能点击
		    	if( pwd.length() > MINE_PWD_LENGTH && !RES_SPACE.equals( name ) )
		    	{
		    		setLoginBtnEnable( true );
		    	}
		    	else
		    	{
		    		setLoginBtnEnable( false );
		    	}
			}
			
		});
	}
	
	/**
	 * 设置登录按钮是否有效
	 * 
	 * @param isEnabled
	 */
	private void setLoginBtnEnable(boolean isEnabled)
	{
		mUserLoginBtn.setEnabled(isEnabled);
	}
	
	/**
	 * 去掉有些默认会存在的首尾空格
	 * 
	 * @param str
	 * @return 去掉首尾空格后的字符串，str为null时返回空字符串
	 */
	private String getRealString(String str)
	{
		// A null input yields the empty string, so callers never receive null.
		String ret = "";
		if( str != null )
		{
			// Inner whitespace is kept: "  ann lee " becomes "ann lee".
			ret = str.replaceAll(REG_START_SPACE, "").replaceAll(REG_END_SPACE, "");
		}
		return ret;
	}
	
    /**
	 * 设置用户登录按钮监听
	 */
	private void setOnUserLoginBtnListener() {
		
		// The click shows the progress dialog, then hashes the password and sends it; the name and
		// hash are sent, never the raw password.
		mUserLoginBtn.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取得用户输入名字
				String name = getRealString(mUserNameEdit.getText().toString());
				// 取得用户输入密码
				String pwd = getRealString(mUserPwdEdit.getText().toString());
				
				/*** 显示等待对话框 */
				mProgressDialog=new ArteryProgressbarDialog(UserLoginActivity.this);
				mProgressDialog.setMessage(getString(R.string.generic_msg_processing_now));
				mProgressDialog.setCanceledOnTouchOutside(false);
				// Neither touching outside the dialog nor pressing back closes it; it closes only
				// in onLoginFailed, onExceptionFailed or the device callbacks.
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				
				String password;
				try {
					// saveServiceUserInfo computes the same "sha" hash again for the session. A
					// hashing error goes to onLoginFailed, which dismisses the dialog.
					password = AuthUtl.calculateUserPassword("sha", pwd);
					/**发送登录消息*/
	    		    mSocialService.login(name,password);
	    		    
				} catch (NoSuchAlgorithmException e) {
					onLoginFailed(e);
				} catch (UnsupportedEncodingException e) {
					onLoginFailed(e);
				}	
			}
		});
	}
	
	/**
	 * 设置用户忘记密码文本按钮监听
	 */
	private void setOnUserLosePwdBtnListener() {
		mUserLosePwdBtn.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the reset screen without finishing this one, so back returns to the login
				// screen.
				Intent intent = new Intent(UserLoginActivity.this, UserResetPasswordActivity.class);
				startActivity(intent);	
			}	
		});
	}
	
	@Override
	public void onLogin(Object object) {
		// The login flag is set before the reply is parsed, and it is set back to false below if
		// parsing throws.
		if(mUserInfo !=null ){
			mUserInfo.setUserLoginSucceed(this, true);
		}
		// If the activity is finishing, nothing is stored and no device request is made.
		if(!isFinishing()){
			// 服务器登陆成功，取出服务器返回信息，存储到本地
			if(object instanceof JSONObject){
				JSONObject jsonObject=(JSONObject)object;
				try {
					// A reply that is not a JSONObject skips storage but still goes on to the
					// device request.
					saveServiceUserInfo(jsonObject);
				} catch (JSONException e) {
					mUserInfo.setUserLoginSucceed(this, false); // 登录未完成
					onLoginFailed(e);
					return;
				}
			}

			// The toast and the device request run on the UI thread; the progress dialog stays up
			// until the device reply arrives.
			mHandler.post(new Runnable(){

				@Override
				public void run() {
					/** 发送成功登陆提示 */
					Toast.makeText(UserLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					
					//调用接口 getActivatedEquipment ，用来获取关联的设备绑定关系
					mSocialService.getActivatedEquipment();
				}
				
			});
		}
	}
	
	@Override
	public void onLoginFailed(final Exception e) {
		// e may carry the userType message thrown by saveServiceUserInfo, which is shown in the
		// fallback dialog.
		if(!isFinishing()){
			mHandler.post(new Runnable(){
	
				@Override
				public void run() {
					if(mProgressDialog!=null){
						mProgressDialog.dismiss();
					}
					// DialogFactory may map e to a prepared dialog; when it returns null, the
					// fallback uses e's message if present, else the generic login failure text.
					ArteryAlertDialogBuilder dialog=DialogFactory.createIntentNormalDialog(UserLoginActivity.this, e);
					if(dialog!=null){
						dialog.create().show();	
					}else{
						final String title = getString(R.string.error_user_login_faild_title);
						String msg=getString(R.string.error_user_login_faild_msg);
						if(e!=null && e.getMessage()!=null){
							msg=e.getMessage();
						}
						DialogFactory.createNoListenerDialog(UserLoginActivity.this, title, msg).create().show();	
					}	
				}
				
			});
		}
	}	
	
	@Override
	public void onLogout() {
	}
	
	/**
	 * 连接失败
	 */
	@Override
	public void onExceptionFailed(final int errMsgId){
		// The error id is ignored; every case shows the same generic login failure dialog.
		if(!isFinishing()){
			mHandler.post(new Runnable(){
	
				@Override
				public void run() {
					if(mProgressDialog!=null){
						mProgressDialog.dismiss();
					}
					final String title = getString(R.string.error_user_login_faild_title);
					String msg=getString(R.string.error_user_login_faild_msg);
					DialogFactory.createNoListenerDialog(UserLoginActivity.this, title, msg).create().show();	
				}
				
			});
		}
	}

	// 保存服务器接口返回数据
	private void saveServiceUserInfo(JSONObject json) throws JSONException {

		// A null reply stores nothing, and onLogin still continues to the device request.
		if (json != null) {
			if (mUserInfo == null) {
				mUserInfo = UserInfoStore.getInstance();
			}
			Log.d("LoginTrace", json.toString());
			// getString throws JSONException when the key is missing, which onLogin turns into a
			// login failure.
			String userId = json.getString(USER_ID_KEY);// 返回时直接是ID
			// The name comes from the edit field at the time of the reply, not from the value sent
			// with the request.
			String userName = getRealString(mUserNameEdit.getText().toString()); // 取得用户输入名字
			mUserInfo.setCurrentUserName(this, userName);
			// The id arrives as a string and is parsed to an Integer before being stored.
			mUserInfo.setUserId(Integer.valueOf(userId)); //返回的String型，应该转成Interger
			
			String cmccid =json.getString(USER_CMCCID_KEY);
			mUserInfo.setCmccID(cmccid);

			UserVerifySession userSession = UserVerifySession.create(); // 本地信息登录存入密码
			// Phone patterns are checked first, then email, and anything else counts as a
			// nickname; the store field set matches the chosen key.
			if (CheckEmailAndPhone.isCH_twCellPhone(userName)
					|| CheckEmailAndPhone.isCH_znCellphone(userName)) {
				userSession.setUserLoginKey("user.phone");
				mUserInfo.setUserPhonel(userName);
			} else if (CheckEmailAndPhone.isEmailphone(userName)){
				userSession.setUserLoginKey("user.email"); // 邮箱类型
				mUserInfo.setUserEmail(userName);
			}else {
				userSession.setUserLoginKey("user.nickName");
				mUserInfo.setUserAcnt(userName);
			}
			
			long loginTime = System.currentTimeMillis();
			userSession.setServiceLoginTime(loginTime, this);// 本地存入登陆时间
			
			// Values set above remain stored when this throws; onLogin then clears the login flag
			// and reports the failure.
			if( !json.has(JSON_USERTYPE)){
				throw new JSONException("您的帳號尚未開通，請聯絡您的健康管理者協助開通");
			}
			// A userType of 1 gives true; any other integer gives false.
			boolean isDefault = json.getInt(JSON_USERTYPE) == 1;
			mUserInfo.setIsDefaultMember(isDefault);

			// 登陆成功，保存用户账号
			mUserInfo.infoStore(this, "admin_info_pref", userName);

			// The current password field is hashed again, which matches the value sent if the
			// field has not changed since the click.
			String currentPwd = getRealString( mUserPwdEdit.getText().toString() );
			userSession.setUserLoginName(userName);
			try {
				String pwd = AuthUtl.calculateUserPassword("sha", currentPwd);
				userSession.setUserLoginPwd(pwd);
			} catch (NoSuchAlgorithmException e) { //此处不存密码
				Log.w(TAG, e);
			} catch (UnsupportedEncodingException e) {
				Log.w(TAG, e);
			}
			userSession.sessionStore(this);
			// 推送消息，保存成功服务器返回信息Json
			PushUserInfoJsonTool.pushUserInfoJson(json, mUserInfo, userSession,	this);
		}
	}
	
	@Override
	public void onGetActivatedEquipment(final JSONArray result) {
		if(!isFinishing()){	
			mHandler.post(new Runnable(){
				
				@Override
				public void run() {
					if(mProgressDialog!=null){
						mProgressDialog.dismiss();
					}
									
					// The array is read again from its text; each element must be an object with a
					// "code" string.
					String resultList = result.toString();
					List<String> listString = new ArrayList<String>();

					try {
					 JSONArray jsonList = new JSONArray(resultList);
					 for (int pos = 0; pos < jsonList.length(); pos++) {
						  JSONObject jsonObject = jsonList.getJSONObject(pos);
						  String deviceId = jsonObject.getString("code");
						  listString.add(deviceId);
					 }
				    }catch (JSONException e) {
					 // A bad element stops the loop but keeps the codes collected so far.
					 // onGetAccountInfoFailed is the empty base method, so the flow carries on.
					 onGetAccountInfoFailed(e);
					}			
					sortDeviceID(listString);
					
					// finish removes this screen, so back from StandbyActivity does not return to
					// login.
					Intent intent = new Intent(UserLoginActivity.this, StandbyActivity.class);
					startActivity(intent);
					finish();
				}				
			});
		}
	}
	
    //将该用户所绑定的设备id按顺序存入sharedPreferences中
	private static final String DEVICE_ID_KEY_HEAD = "device.id";
	private static final String DEVICE_COUNT_KEY = "device.size";
	public void sortDeviceID(List<String> strList ) {
		// All device ids are kept in the preferences file "tag.device.key".
		SharedPreferences sp = getSharedPreferences("tag.device.key", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		int i, size=strList.size();
		String key;
		for (i = 0; i < size; ++i) {
			// Codes are stored in list order: three codes give device.id0 to device.id2.
			key = DEVICE_ID_KEY_HEAD + String.valueOf(i);
			editor.putString(key, strList.get(i));
		}
		// After the loop, i equals the list size, so an empty list writes a count of 0.
		editor.putInt(DEVICE_COUNT_KEY, i);
		// commit writes synchronously on the UI thread before StandbyActivity starts.
		editor.commit();
	}
	
	@Override
	public void onGetActivatedEquipmentFailed(Exception e) {
		
		if(!isFinishing()){	
			mHandler.post(new Runnable(){
			
			@Override
			public void run() {
				if(mProgressDialog!=null){
					mProgressDialog.dismiss();
				}					
				// A failed device request still leads on, but no device ids or count are written.
				Intent intent = new Intent(UserLoginActivity.this, StandbyActivity.class);
				startActivity(intent);
				finish();
			}			
		});
		}		
	}

}
