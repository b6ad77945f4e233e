/*
 * Base activity that gives each service callback it overrides an empty body, so a subclass such as
 * a login screen overrides only the results it handles and the rest are ignored. It holds the
 * service reference that subclasses share and call, set through setServiceObj or assigned directly
 * by the subclass. It also defines the JSON key names, dialog tags and error codes that subclasses
 * read. showErrorDialog builds and shows a one-button alert on any activity passed in, apart from
 * the service flow.
 */
package com.cmcc.arteryPhone.signIn;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cmcc.arteryPhone.FragmentActivityBase;
import com.cmcc.arteryPhone.generic.service.SocialServiceCallbackIfc;
import com.cmcc.arteryPhone.generic.service.SocialServiceIfc;
import com.cmcc.arteryPhone.generic.ui.ArteryAlertDialogBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivityBase extends FragmentActivityBase implements SocialServiceCallbackIfc {
	/**
	 * Shared by subclasses; it stays null until a subclass or setServiceObj assigns it, so calls
	 * on it must wait until then.
	 */
	protected SocialServiceIfc mSocialService = null;
	public static final String  INTENT_KEY="intent_from_key";
	
	public static final String ALERT_DIALOG_TAG = "ALERT_DIALOG_TAG";
	public static final String PROMPT_DIALOG_TAG = "PROMPT_DIALOG_TAG";
	public static final String HELP_DIALOG_TAG = "HELP_DIALOG_TAG";
	
	/** 登录后json存放数据 */
	public static final String JSON_FILE_NAME = "memberinfo.json";
	public static final String JSON_FILE_DEFAULT = "defaultmemberinfo.json";
	public static final String JSON_PATRIARCH_KEY = "patriarch";
	/**
	 * UserLoginActivity reads this key, together with USER_ID_KEY and USER_CMCCID_KEY, from the
	 * login reply; a userType of 1 marks the default member.
	 */
	public static final String JSON_USERTYPE = "userType";
	public static final String USER_USER_KEY = "user";
	public static final String USER_OBJ_KEY = "obj";
	public static final String USER_ID_KEY = "id";
	public static final String USER_NICKNAME_KEY = "nickName";
	public static final String USER_PHONE_KEY = "phone";
    public static final String USER_PASSWORD_KEY = "password";
    public static final String USER_EMAIL_KEY = "email";
    public static final String USER_DEFAULE_MEMBER_KEY = "isDefault";
    public static final String USER_CMCCID_KEY = "cmcc_uid";
	
	/**
	 * Negative codes sit outside the range of the positive service error codes below, so the two
	 * sets cannot collide.
	 */
	public static final int ERROR_CODE_CANCEL_ID = -800;
	
	/**
	 * 超时对话框ID
	 */
	public static final int ERROR_CODE_TIME_OUT_ID = -999;
	
	public static final int ERROR_CODE_SERVCIE_BUSY_ID = 1001; // 线路忙
	public static final int ERROR_CODE_LOGIN_AGIN_ID = 1025; // 用户已在别处登录
	public static final int ERROR_CODE_SERVICE_INTERNAL_ID = 110003; // 服务端内部错误
	public static final int ERROR_ACCOUNT_TOKEN_PAST_DUE_ID = 100014; // TOKEN过期
	public static final int ERROR_ACCOUNT_TOKEN_INTERNAL_ID = 100015; // TOKEN外部访问，对该应用不可访问

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Replaces any service already held; a subclass must register its callback on the new service
	 * itself.
	 */
	protected void setServiceObj(SocialServiceIfc service) {
		mSocialService = service;
	}
	
	/**
	 * Each callback from here down does nothing unless a subclass overrides it, so any reply that
	 * no subclass handles is dropped without error.
	 */
	@Override
	public void onLogin(Object object) {
		
	}

	@Override
	public void onLoginFailed(Exception e) {
		
	}

	@Override
	public void onLogout() {
		
	}


	@Override
	public void onCheckAcnt(Boolean isExist,String msg) {
		
	}

	@Override
	public void onCheckAcntFailed(Exception e) {
		
	}

	@Override
	public void onCheckEmail(Boolean isExist,String msg) {
		
	}

	@Override
	public void onCheckEmailFailed(Exception e) {
		
	}

	@Override
	public void onCheckPhonel(Boolean isExist,String msg) {
		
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
	public void onGetAccountInfo(Object accountInfo) {
		
	}

	@Override
	public void onGetAccountInfoFailed(Exception e) {
		
	}


	@Override
	public void onExceptionFailed(int errMsgId) {
		
	}

	@Override
	public void onLogoutFailed(Exception e) {
		
	}
	
	/**
	 * 显示错误对话框
	 * 
	 * @param errorTitle	错误标题
	 * @param errorMsg		错误信息
	 * @param activity		显示对话框的页面
	 */
	public void showErrorDialog( String errorTitle, String errorMsg, Activity activity )
	{
		// The second argument is passed as 0; the builder is tied to the activity given by the
		// caller, not necessarily this one.
		ArteryAlertDialogBuilder dlg = new ArteryAlertDialogBuilder( activity, 0 );
		dlg.setTitle( errorTitle );
		dlg.setMessage( errorMsg );
		// The OK button only dismisses; no result is reported back to the caller.
		dlg.setOKButton( new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//关闭对话框
				dialog.dismiss();
				
			}
			
		});
		
		// Returning true stops the key from reaching the dialog's default handling.
		dlg.setOnKeyListener( new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean isConsumed = false;
				
				// Only the key-up event dismisses, so one press closes the dialog once; the
				// matching key-down returns false.
				if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
				{
					isConsumed = true;
					// 按了返回键
					dialog.dismiss();
				}
				// 以下按钮自动取消掉了对话框类不进行拦截输入
				else if( keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH )
				{
					// Menu and search are consumed without any action, so they neither close the
					// dialog nor pass through.
					isConsumed = true;
				}
				return isConsumed;
			}
		});
		//显示对话框.
		dlg.show();
	}

	@Override
	public void onFileUploadFailed(Exception e) {
		
	}

	@Override
	public void onFileUpload(String mFilePaths) {
		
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

	@Override
	public void onGetActivatedEquipment(JSONArray result) {
		
	}

	@Override
	public void onGetActivatedEquipmentFailed(Exception e) {
		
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

	/**
	 * This callback's signature declares JSONException, so an override may let parsing errors
	 * propagate to the service that calls it.
	 */
	@Override
	public void onGetWeekReport(JSONObject result) throws JSONException {
		
	}

	@Override
	public void onGetWeekReportFailed(Exception e) {
		
	}

	/**
	 * As with the other callbacks, success and failure for user info are separate methods, and
	 * both are empty here.
	 */
	@Override
	public void onGetUserInfo(JSONObject result) {
		
	}

	@Override
	public void onGetUserInfoFailed(Exception e) {
		
	}

	
}
