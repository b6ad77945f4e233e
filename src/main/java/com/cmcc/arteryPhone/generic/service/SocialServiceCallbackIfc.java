/*
 * Result callbacks for requests made through SocialServiceIfc. Each request has a success method
 * and a matching Failed method that takes an Exception. onExceptionFailed carries an int message
 * id instead of an exception. Per the interface comment they run on a worker thread.
 * UserInfoEditActivity, which receives onFullUserInfo, posts to its Handler before touching any
 * view. An implementer must supply every method, including those for requests it never sends.
 */
package com.cmcc.arteryPhone.generic.service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社交服务的结果回调。回调在服务的工作线程中调用，实现者需自行切换到UI线程。
 */
public interface SocialServiceCallbackIfc {

	public void onLogin(Object object);

	public void onLoginFailed(Exception e);

	public void onLogout();

	public void onLogoutFailed(Exception e);

	public void onCheckAcnt(Boolean isExist, String msg);

	public void onCheckAcntFailed(Exception e);

	public void onCheckEmail(Boolean isExist, String msg);

	public void onCheckEmailFailed(Exception e);

	public void onCheckPhonel(Boolean isExist, String msg);

	public void onCheckPhonelFailed(Exception e);

	public void onUserRegist(Object object);

	public void onUserRegistFailed(Exception e);

	public void onGetAccountInfo(Object accountInfo);

	public void onGetAccountInfoFailed(Exception e);

	/**
	 * Reports a failure as an int message id rather than as an exception object.
	 */
	public void onExceptionFailed(int errMsgId);

	public void onFileUpload(String mFilePaths);

	public void onFileUploadFailed(Exception e);

	public void onFullUserInfo();

	public void onFullUserInfoFailed(Exception e);

	public void onSaveUserGllbAnswer();

	public void onSaveUserGllbAnswerFailed(Exception e);

	public void onSaveGllbUserInfo();

	public void onSaveGllbUserInfoFailed(Exception e);

	public void onSendPhoneCode();

	public void onSendPhoneCodeFailed(Exception e);

	public void onAddFamilyMember(JSONObject result);

	public void onAddFamilyMemberFailed(Exception e);

	public void onGetFamilys(JSONArray json);

	public void onGetFamilysFailed(Exception e);

	public void onRelieveOneFamily();

	public void onRelieveOneFamilyFailed(Exception e);

	public void onUpdateFamilyCall();

	public void onUpdateFamilyCallFailed(Exception e);

	public void onActivateEquipment(JSONObject result);

	public void onActivateEquipmentFailed(Exception e);

	public void onGetActivatedEquipment(JSONArray result);

	public void onGetActivatedEquipmentFailed(Exception e);

	public void onResetPassword(JSONObject result);

	public void onResetPasswordFailed(Exception e);

	public void onGetDetectDatas(JSONArray resultList);

	public void onGetDetectDatasFailed(Exception e);

	public void onGetDetectStatistics(JSONObject result);

	public void onGetDetectStatisticsFailed(Exception e);

	/**
	 * The only callback that declares JSONException, so an implementation can let a parse error of
	 * the report escape instead of catching it inside.
	 */
	public void onGetWeekReport(JSONObject result) throws JSONException;

	public void onGetWeekReportFailed(Exception e);

	public void onGetUserInfo(JSONObject result);

	public void onGetUserInfoFailed(Exception e);
}
