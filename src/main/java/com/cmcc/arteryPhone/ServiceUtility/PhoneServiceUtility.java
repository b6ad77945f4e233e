/*
 * Runs each back-end call of the phone app on its own worker thread. A public method checks its
 * arguments, starts a Thread subclass and returns 101 when the thread starts; it returns 100, or
 * 102 in one case, when it refuses. The thread builds form fields, posts them and reports through
 * the single callback set by setCallback. All form requests go through getHttpServiceJSON, which
 * sends or captures the JSESSIONID cookie kept on the ArteyApp application object, rejects non-200
 * replies and parses the body as a JSON object or array; file upload takes a separate multipart
 * path through uploadFile and loadFile. Because login, registration and register-mode code
 * requests store the session id that later calls send back, those calls have to finish first, and
 * every callback runs on the worker thread rather than on the caller's thread.
 */
package com.cmcc.arteryPhone.ServiceUtility;

import android.content.Context;
import android.util.Log;

import com.cmcc.arteryPhone.ArteyApp;
import com.cmcc.arteryPhone.assessmentForm.Capabilities;
import com.cmcc.arteryPhone.assessmentForm.UserAssessmentInfo;
import com.cmcc.arteryPhone.familyMember.FamilyMemberInfo;
import com.cmcc.arteryPhone.generic.GenericJSONPushTool;
import com.cmcc.arteryPhone.generic.service.SocialServiceCallbackIfc;
import com.cmcc.arteryPhone.generic.service.SocialServiceIfc;
import com.cmcc.arteryPhone.signIn.UserVerifySession;
import com.cmcc.arteryPhone.tech.upload.iPTAupld;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SocialServiceIfc with one shared callback and one shared context. The stop methods
 * can cancel only login, registration and the three availability checks, because only those
 * threads are kept in fields.
 */
public class PhoneServiceUtility implements SocialServiceIfc {
	/** Base URL of the back end, read once from the system property "artery.server". */
	public static final String SERVER = System.getProperty("artery.server", "http://203.0.113.10/");
	/**
	 * Leaves mContext null. Every request dereferences mContext to reach the ArteyApp session
	 * store, so network calls need the Context constructor.
	 */
	public PhoneServiceUtility() {
	}
	/**
	 * The application behind this context must be an ArteyApp, because getHttpServiceJSON and
	 * uploadFile cast it to that type to read and store the session id.
	 */
	public PhoneServiceUtility(Context context) {
		mContext = context;
	}
	/**
	 * Must be called before any operation starts, since each worker thread calls mCallback
	 * directly. Replacing it also redirects the results of threads that are already running,
	 * because they read the field only when they report.
	 */
	@Override
	public void setCallback(SocialServiceCallbackIfc callBack) {
		mCallback = callBack;
	}
	/**
	 * Shorthand for the four-argument form with mIsRegister false, so the phone-code resources are
	 * treated as ordinary requests that send the stored session and keep no new one.
	 */
	private Object getHttpServiceJSON(List<NameValuePair> nameValuePairs,String RESOCE,String URL)
			throws ClientProtocolException, IOException,JSONException {
		return getHttpServiceJSON(nameValuePairs, RESOCE, URL, false);
	}
	/**
	 * Posts nameValuePairs as a UTF-8 form to URL + RESOCE and returns the parsed reply: a
	 * JSONArray for the two list resources and a JSONObject otherwise. RESOCE is compared by exact
	 * string to choose both the session handling and the parse type. A non-200 status becomes
	 * ClientProtocolException, transport errors become IOException, and a body that cannot be
	 * parsed, or is literally null, becomes JSONException.
	 */
	private Object getHttpServiceJSON(List<NameValuePair> nameValuePairs,String RESOCE,String URL, boolean mIsRegister)
			throws ClientProtocolException, IOException,JSONException {
		Object ret = null;

		// No separator is added here, so URL must end with a slash and RESOCE must not start with
		// one, as in SERVER + "login/" + "do_login.do".
		String resURL = URL + RESOCE;
		iPTAupld.writeResult("getHttpServiceJSON"+resURL, mContext);
		HttpPost httpPost = new HttpPost(resURL);
		// A new client is created for each call, so no cookies carry over between requests. The
		// session lives only in ArteyApp and travels as a hand-built Cookie header.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// login and registration code requests start a new session instead of sending the stored one
		if(!"do_login.do".equals(RESOCE) && !("do_sendPhoneCode.do".equals(RESOCE)&& mIsRegister) ){
			String session = ((ArteyApp)mContext.getApplicationContext()).getServiceSession();
			// A null or empty stored session sends no cookie header at all.
			if(session!=null && !"".equals(session)){
				httpPost.setHeader("Cookie", "JSESSIONID=" + session);
				iPTAupld.writeResult("getHttpServiceJSON: session::login::", mContext);
			}
		}
		// Lets callers pass null and still send an empty form body.
		if(nameValuePairs == null){
			nameValuePairs = new ArrayList<NameValuePair>();
		}
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
		httpPost.setHeader("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6");
		HttpResponse httpResponse = httpClient.execute(httpPost);

		Log.d("httpresult", httpResponse.toString());
		// Any status other than 200 is reported as a ClientProtocolException with no message, and
		// the body is never read.
		if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			Log.d("httpresult", httpResponse.toString());
			throw new ClientProtocolException();
		}
		// these requests hand out the session id that later requests send back
		if("do_login.do".equals(RESOCE) 
				|| "do_register.do".equals(RESOCE) 
				|| "do_sendPhoneCode.do".equals(RESOCE) && mIsRegister
				|| "do_sendResetPhoneCode.do".equals(RESOCE) && mIsRegister
				){
			// Java precedence binds each && to its own resource, so login and register always look
			// for the cookie, while the two phone-code resources do so only when mIsRegister is
			// true. The first JSESSIONID cookie found replaces the stored session; if the reply
			// sets none, the old session stays in place.
			CookieStore mCookieStore  = httpClient.getCookieStore();
			List <Cookie> cookies  = mCookieStore.getCookies();
			for (int i = 0; i < cookies.size(); i++) {
				if ("JSESSIONID".equals(cookies.get(i).getName())) {
					String session = cookies.get(i).getValue();
					iPTAupld.writeResult("JSESSIONID:::::", mContext);
					((ArteyApp)mContext.getApplicationContext()).setServiceSession(session);
					break;
				}
				iPTAupld.writeResult("JSESSIONID::::session = null", mContext);
			}
			// With no cookies at all the loop body never runs, so the no-session note is written
			// here instead.
			if(cookies.size()<=0){
				iPTAupld.writeResult("JSESSIONID::::session = null", mContext);
			}
		}
		// The body is read only after the status check and the cookie capture. EntityUtils decodes
		// it with the charset from the Content-Type header, or ISO-8859-1 when the header names
		// none.
		String retSrc = EntityUtils.toString(httpResponse.getEntity());
		iPTAupld.writeResult(retSrc, mContext);
		
		// Only these two resources are parsed as top-level arrays. Callers must cast the Object
		// result to match, because a wrong cast throws ClassCastException, which is outside the
		// declared exceptions and is not caught by the threads.
		if("do_getFamilys.do".equals(RESOCE) || 
				"equipment/do_getActivatedEqu.do".equals(RESOCE)){
			JSONArray json = new JSONArray(retSrc);
			ret = json;
		}else{
			// 生成 JSON 对象
			if(retSrc.equals("null")){
				// A body that is exactly null is rejected with its own message. Any other text
				// that is not a JSON object also ends as a JSONException, thrown from the
				// constructor below.
				throw new JSONException("json is null");
			}
			JSONObject json = new JSONObject(retSrc);
			ret = json;
		}
		return ret;
	}

	@Override
	public int login(final String userName, final String userPwd) {
		// Returns 100 without starting anything when either argument is null, and 101 once a
		// LoginThread is running; the outcome arrives later through onLogin or onLoginFailed. A
		// second call replaces mLogin without stopping the earlier thread, so stopLogin can reach
		// only the newest one.
		int ret = 100;
		do {
			if (userName == null) break;
			if (userPwd == null) break;

			mLogin = new LoginThread(userName, userPwd);
			mLogin.start();

			ret = 101;
		} while (false);

		return ret;
	}

	/**
	 * Interrupts the login thread if it is still alive and then forgets it. run() never tests the
	 * interrupt flag, so an interrupt does not by itself prevent the callback.
	 */
	public void stopLogin() {
		if (null != mLogin) {
			if (mLogin.isAlive()) {
				mLogin.interrupt();
			}
			mLogin = null;
		}
	}

	
	
	/**
	 * Returns the boolean stored under nodeStr. It returns false when the key is missing or the
	 * value is neither a boolean nor the string true or false, because getBoolean throws
	 * JSONException in those cases and the exception is swallowed here. jsonRes must not be null.
	 */
	public boolean getJSONResultFlag(String nodeStr, JSONObject jsonRes){
		boolean result = false;
		try {
			result = jsonRes.getBoolean(nodeStr);
		} catch (JSONException e) {
		}
		return result;
	}
	
	
	/**
	 * Returns the value under nodeStr in string form. Unlike getJSONResultFlag it lets the
	 * JSONException for a missing key propagate, so a failure reply without msg reaches the
	 * thread's catch block, and the failure callback receives that exception instead of the
	 * server's message.
	 */
	public Object getResultObject(String nodeStr, JSONObject jsonRes)throws JSONException{
		Object result = null;
		result = jsonRes.getString(nodeStr);
		return result;
	}
	

	@Override
	public void logOut() {
	}

	@Override
	public void getUserInfo() {
		// Starts a GetUserInfoThread with no argument checks and no return code. The result
		// arrives only through onGetUserInfo or onGetUserInfoFailed.
		GetUserInfoThread thread = new GetUserInfoThread();
		thread.start();
	}


	@Override
	public int checkEmail(String userEmail) {
		// Returns 100 for null or empty input without sending a request, and 101 once a
		// CheckEmailThread has started. checkAcnt and checkPhonel follow the same pattern.
		int ret = 100;
		do {
			if(userEmail==null){
				break;
			}
			if(!"".equals(userEmail)){
				mCheckEmailThread = new CheckEmailThread(userEmail);
				mCheckEmailThread.start();
				ret = 101;
			}
			
		} while (false);
		return ret;
	}
	public void stopCheckEmail() {
		// Same contract as stopLogin, applied to the e-mail check thread.
		if (null != mCheckEmailThread) {
			if (mCheckEmailThread.isAlive()) {
				mCheckEmailThread.interrupt();
			}
			mCheckEmailThread = null;
		}
	}


	@Override
	public int checkAcnt(String userAcnt) {
		int ret = 100;
		do {
			if(userAcnt==null){
				break;
			}
			if(!"".equals(userAcnt)){
				// A nickname check that is already running is replaced, not stopped, when a new
				// one starts.
				mCheckAcntThread = new CheckAcntThread(userAcnt);
				mCheckAcntThread.start();
				ret = 101;
			}
			
		} while (false);
		return ret;
	}
	public void stopCheckAcnt() {
		// Same contract as stopLogin, applied to the account check thread.
		if (null != mCheckAcntThread) {
			if (mCheckAcntThread.isAlive()) {
				mCheckAcntThread.interrupt();
			}
			mCheckAcntThread = null;
		}
	}

	
	@Override
	public int checkPhonel(String userPhonel) {
		int ret = 100;
		do {
			if(userPhonel==null){
				break;
			}
			if(!"".equals(userPhonel)){
				// Empty and null phone numbers return 100 without contacting the server.
				mCheckPhonelThread = new CheckPhonelThread(userPhonel);
				mCheckPhonelThread.start();
				ret = 101;
			}
			
		} while (false);
		return ret;
	}
	public void stopCheckPhonel() {
		// Same contract as stopLogin, applied to the phone check thread.
		if (null != mCheckPhonelThread) {
			if (mCheckPhonelThread.isAlive()) {
				mCheckPhonelThread.interrupt();
			}
			mCheckPhonelThread = null;
		}
	}

	
	@Override
	public int userRegist(RegistInfo userInfo, boolean isUsedEmail, String verifyCode) {
		// Only a null userInfo is rejected. verifyCode may be null or empty, in which case phone
		// registration sends no phoneCode field.
		int ret = 100;
		do {
			if (userInfo == null) break;

			mUserRegistThread = new UserRegistThread(isUsedEmail,userInfo,verifyCode);
			mUserRegistThread.start();
			ret = 101;
		} while (false);
		return ret;
	}
	public void stopUserRegist() {
		// Same contract as stopLogin, applied to the registration thread.
		if (null != mUserRegistThread) {
			if (mUserRegistThread.isAlive()) {
				mUserRegistThread.interrupt();
			}
			mUserRegistThread = null;
		}
	}

	/**
	 * Posts loginName and password to login/do_login.do. That resource neither sends the old
	 * session nor keeps it, so any 200 reply that sets JSESSIONID replaces the stored session,
	 * even when success is false.
	 */
	public class LoginThread extends Thread {
		private String mUserName = new String();
		private String mUserPwd = new String();

		public LoginThread(String userName, String userPwd) {
			mUserName = userName;
			mUserPwd = userPwd;
		}

		@Override
		public void run() {
			try {
				Log.e("Login...",".....................");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				String password = mUserPwd;
				nameValuePairs.add(new BasicNameValuePair("loginName",mUserName));
				nameValuePairs.add(new BasicNameValuePair("password",password));
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs, "do_login.do", SERVER + "login/");
				boolean blnRes = getJSONResultFlag("success",jsonRes);
				String resMsg="";
				if(!blnRes){
					resMsg = (String)getResultObject("msg",jsonRes);
					mCallback.onLoginFailed(new Exception(resMsg));
				}else{
					if(getJSONResultFlag("success",jsonRes)){
						// onLogin receives the raw obj value, whatever its JSON type. A success
						// reply without obj fails in get and ends in onLoginFailed.
						Object resObj = jsonRes.get("obj");
						mCallback.onLogin(resObj);
					}else{
						resMsg = (String)getResultObject("msg",jsonRes);
						mCallback.onLoginFailed(new Exception(resMsg));
					}
				}
			} catch (JSONException e) {
				mCallback.onLoginFailed(e);
			} catch (ClientProtocolException e) {
				mCallback.onLoginFailed(e);
			} catch (IOException e) {
				mCallback.onLoginFailed(e);
			}
		}
	}


	/**
	 * Asks login/do_checkEmail.do about user.email and passes the reply's flag and msg to
	 * onCheckEmail. A success reply missing either key ends in onCheckEmailFailed through a
	 * JSONException.
	 */
	public class CheckEmailThread extends Thread {
		private String mUserEmail = new String();

		public CheckEmailThread(String userEmail) {
			mUserEmail = userEmail;
		}

		@Override
		public void run() {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user.email",mUserEmail));
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs, "do_checkEmail.do", SERVER + "login/");
				if(getJSONResultFlag("success",jsonRes)){
					boolean isExit = jsonRes.getBoolean("flag");
					String msgTip = jsonRes.getString("msg");
					mCallback.onCheckEmail(isExit,msgTip);
				}else{
					String resMsg = (String)getResultObject("msg",jsonRes);
					mCallback.onCheckEmailFailed(new Exception(resMsg));
				}
			} catch (JSONException e) {
				mCallback.onCheckEmailFailed(e);
			} catch (ClientProtocolException e) {
				mCallback.onCheckEmailFailed(e);
			} catch (IOException e) {
				mCallback.onCheckEmailFailed(e);
			}
		}
	}
	
	
	/**
	 * Sends the same kind of request for user.nickName. Here a reply without a true success flag
	 * gives onCheckAcntFailed an Exception with no message, rather than the server's msg.
	 */
	public class CheckAcntThread extends Thread {
		private String mUserAcnt = new String();

		public CheckAcntThread(String userAcnt) {
			mUserAcnt = userAcnt;
		}

		@Override
		public void run() {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user.nickName",mUserAcnt));
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs, "do_checkAcnt.do", SERVER + "login/");
				if(getJSONResultFlag("success",jsonRes)){
					boolean isExit = jsonRes.getBoolean("flag");
					String msgTip = jsonRes.getString("msg");
					mCallback.onCheckAcnt(isExit,msgTip);
				}else{
					// 未知假设失败
					mCallback.onCheckAcntFailed(new Exception());
				}
			} catch (JSONException e) {
				mCallback.onCheckAcntFailed(e);
			} catch (ClientProtocolException e) {
				mCallback.onCheckAcntFailed(e);
			} catch (IOException e) {
				mCallback.onCheckAcntFailed(e);
			}
		}
	}
	
	
	/**
	 * Sends the same kind of request for user.phone to do_checkPhone.do. A reply without success
	 * likewise yields a message-less Exception.
	 */
	public class CheckPhonelThread extends Thread {
		private String mUserPhonel = new String();

		public CheckPhonelThread(String userPhonel) {
			mUserPhonel = userPhonel;
		}

		@Override
		public void run() {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user.phone",mUserPhonel));
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs, "do_checkPhone.do", SERVER + "login/");
				if(getJSONResultFlag("success",jsonRes)){
					boolean isExit = jsonRes.getBoolean("flag");
					String msgTip = jsonRes.getString("msg");
					mCallback.onCheckPhonel(isExit,msgTip);
				}else{
					// 未知假设失败
					mCallback.onCheckPhonelFailed(new Exception());
				}
			} catch (JSONException e) {
				mCallback.onCheckPhonelFailed(e);
			} catch (ClientProtocolException e) {
				mCallback.onCheckPhonelFailed(e);
			} catch (IOException e) {
				mCallback.onCheckPhonelFailed(e);
			}
		}
	}


	/**
	 * Copies the account and password out of RegistInfo at construction, so later changes to that
	 * object do not alter the request. The account is sent as user.email or user.phone depending
	 * on mIsUsedEmail, with a matching registType.
	 */
	public class UserRegistThread extends Thread {
		private String mUserAcnt = new String();
		private String mUserPWD = new String();
		private String mPhoneCode = new String();
		private boolean mIsUsedEmail = false;

		public UserRegistThread(boolean isUsedEmail,RegistInfo userInfo, String phoneCode) {
			mUserAcnt = userInfo.mUserAcnt;
			mUserPWD = userInfo.mUserPWD;
			mIsUsedEmail = isUsedEmail;
			mPhoneCode = phoneCode;
		}
		@Override
		public void run() {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				if(mIsUsedEmail){
					nameValuePairs.add(new BasicNameValuePair("user.email",mUserAcnt));
				}else{
					nameValuePairs.add(new BasicNameValuePair("user.phone",mUserAcnt));
				}
				String password = mUserPWD;
				nameValuePairs.add(new BasicNameValuePair("user.password",password));
				nameValuePairs.add(new BasicNameValuePair("user.registerSource","android"));
				if(mIsUsedEmail){
					nameValuePairs.add(new BasicNameValuePair("registType","email"));
				}else{
					nameValuePairs.add(new BasicNameValuePair("registType","phone"));
					// phoneCode is sent only for phone registration with a non-empty code. E-mail
					// registration never sends it, even when one was supplied.
					if((mPhoneCode!=null) && (!"".equals(mPhoneCode))){
						nameValuePairs.add(new BasicNameValuePair("phoneCode",mPhoneCode));
					}
				}
				// do_register.do always looks for a cookie, so any 200 reply that sets JSESSIONID
				// replaces the stored session, whatever the success flag says.
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs, "do_register.do", SERVER + "login/");
				if(getJSONResultFlag("success",jsonRes)){
					Object resObj = jsonRes.get("obj");
					mCallback.onUserRegist(resObj);
				}else{
					String resMsg = (String)getResultObject("msg",jsonRes);
					mCallback.onUserRegistFailed(new Exception(resMsg));
				}
			} catch (JSONException e) {
				mCallback.onUserRegistFailed(e);
			} catch (ClientProtocolException e) {
				mCallback.onUserRegistFailed(e);
			} catch (IOException e) {
				mCallback.onUserRegistFailed(e);
			}
		}
	}

	public class UpdateAnswerThread extends Thread {
		public UpdateAnswerThread(List<String> strList, int userId) {
		}
	}
	/**
	 * Builds its form from the profile stored under admin_info_pref for the current user name, as
	 * returned by UserInfoStore.
	 */
	public class FullUserInfoThread extends Thread {
		public String mUserAcnt = new String();
		public int mUserId = 0;

		public FullUserInfoThread(String userName, int userId) {
			mUserAcnt = userName;
			mUserId = userId;
		}

		@Override
		public void run() {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			UserInfoStore oUserInfoStore = UserInfoStore.getInstance();
			// These preference reads run before the try block, so an exception thrown by them
			// leaves run() without calling any callback.
			String sCurrentUserName = oUserInfoStore.getCurrentUserName(mContext);
			oUserInfoStore = oUserInfoStore.getUserInfo(mContext, "admin_info_pref", sCurrentUserName);
			UserInfoStore oUserInfo = oUserInfoStore.getUserInfo(mContext, "admin_info_pref", sCurrentUserName);
			UserVerifySession mUserSession = UserVerifySession.create();
			mUserSession.sessionLoad(mContext);
			try {
				GenericJSONPushTool.initUserDisease(mContext);
				nameValuePairs.add(new BasicNameValuePair("user.id", String.valueOf(oUserInfo.getUserId())));
				// An empty nickname, phone or e-mail becomes a null pair value rather than an
				// empty string, so the form carries the field name with no value.
				nameValuePairs.add(new BasicNameValuePair("user.nickName",("".equals(oUserInfo.getUserAcnt())) ? null : oUserInfo.getUserAcnt()));
				nameValuePairs.add(new BasicNameValuePair("user.height", String.valueOf(oUserInfo.getUserHeight())));
				nameValuePairs.add(new BasicNameValuePair("user.phone", ("".equals(oUserInfo.getUserPhonel())) ? null: oUserInfo.getUserPhonel()));
				nameValuePairs.add(new BasicNameValuePair("user.email",	("".equals(oUserInfo.getUserEmail())) ? null:oUserInfo.getUserEmail()));
				nameValuePairs.add(new BasicNameValuePair("user.desease", GenericJSONPushTool.getUserDiseasesKey(oUserInfo.getUserDeseaseHistory())));

				nameValuePairs.add(new BasicNameValuePair("user.weight", String.valueOf(oUserInfo.getUserWeight())));
				// Gender goes out as the integer key from GenericJSONPushTool, written in decimal.
				// Height and weight are the String.valueOf text of the stored numbers.
				String sGender = Integer.toString(GenericJSONPushTool.getUserGenderKey(oUserInfo.getUserGender()));

				nameValuePairs.add(new BasicNameValuePair("user.sex", sGender));
				nameValuePairs.add(new BasicNameValuePair("user.exercise",GenericJSONPushTool.getUserExerciseKey(oUserInfo.getUserSportCusstom())));
				nameValuePairs.add(new BasicNameValuePair("user.birthdayStr", oUserInfo.getUserBirthday()));
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs, "do_fullUserInfo.do", SERVER + "user/");
				if(getJSONResultFlag("success",jsonRes)){
					mCallback.onFullUserInfo();
				}else{
					String resMsg = (String)getResultObject("msg",jsonRes);
					mCallback.onFullUserInfoFailed(new Exception(resMsg));
				}
			} catch (JSONException e) {
				mCallback.onFullUserInfoFailed(e);
			} catch (ClientProtocolException e) {
				mCallback.onFullUserInfoFailed(e);
			} catch (IOException e) {
				mCallback.onFullUserInfoFailed(e);
			}
		}
	}
	
	public int updateAnswer(List<String> strList, int userId) {
		int ret = 100;
		do {
			// An empty list returns 100; strList must not be null, because size() is called on it
			// first.
			if (strList.size() == 0) break;
			UpdateAnswerThread thread = new UpdateAnswerThread(strList, userId);
			thread.start();
			ret = 101;
		} while (false);
		return ret;
	}

	@Override
	public int fullUserInfo(final int userId, final String userName) {
		// Returns 100 only when userName is null; otherwise it returns 101 after starting the
		// thread.
		int ret = 100;
		do {
			if (userName == null) break;
			Thread thread = new FullUserInfoThread(userName, userId);
			thread.start();
			ret = 101;
		} while (false);
		return ret;
	}
	@Override
	public int fileUpload(final String filePath, final String userName) {
		// Returns 100 when filePath or userName is null, and 101 after starting a
		// FileUploadThread.
		int ret = 100;
		do {
			if (filePath == null) break;
			if (userName == null) break;
			FileUploadThread oFileLoad = new FileUploadThread(filePath, userName);
			oFileLoad.start();
			ret = 101;
		} while (false);
		return ret;
	}
	
	/**
	 * Uploads mFilePath and, on success, reports that same path back through onFileUpload.
	 */
	public class FileUploadThread extends Thread {
		public String mFilePath = new String();
		public String mUserName = new String();

		public FileUploadThread(String filePath, String userName) {
			super();
			this.mFilePath = filePath;
			this.mUserName = userName;
		}

		@Override
		public void run() {
			String upurl= SERVER + "login/upload.do";
			
			try {
				UserVerifySession mUserSession = UserVerifySession.create();
				mUserSession.sessionLoad(mContext);
				// uploadFile takes its session id from ArteyApp, just as getHttpServiceJSON does.
				JSONObject jsonRet = uploadFile(upurl, mUserSession, mFilePath);
				
				// A missing file (FileNotFoundException is an IOException) and a reply that is not
				// a JSON object both end in onFileUploadFailed through the matching catch.
				if(getJSONResultFlag("success",jsonRet)){
					mCallback.onFileUpload(mFilePath);
				}else{
					String resMsg = (String)getResultObject("msg",jsonRet);
					mCallback.onFileUploadFailed(new Exception(resMsg));
				}
			} catch (ClientProtocolException e) {
				mCallback.onFileUploadFailed(e);
			} catch (IOException e) {
				mCallback.onFileUploadFailed(e);
			} catch (JSONException e) {
				mCallback.onFileUploadFailed(e);
			}
		}
	}
	/**
	 * Posts the whole file as one multipart part named file, whose file name is the full local
	 * path, and parses the reply as a JSONObject. Unlike getHttpServiceJSON it never captures a
	 * new session, writes nothing through iPTAupld and has no special case for a literal null
	 * body; a non-200 status still becomes a ClientProtocolException.
	 */
	public JSONObject uploadFile(String actionUrl, UserVerifySession userSess, String uploadFilePath)
			throws JSONException, IOException {
		// the upload always goes to the fixed endpoint, actionUrl is not used
		String RESOCE = SERVER + "upload/detectFileUpload.do";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(RESOCE);
		String session = ((ArteyApp) mContext.getApplicationContext()).getServiceSession();
		if (session != null && !"".equals(session)) {
			httpPost.setHeader("Cookie", "JSESSIONID=" + session);
		}

		// The whole file is loaded into memory before the request is built, so its size is limited
		// by the heap and by the int length used in loadFile.
		byte[] data = loadFile(uploadFilePath);

		MultipartEntity multipartEntity = new MultipartEntity();
		multipartEntity.addPart("file", new InputStreamBody(new ByteArrayInputStream(data), uploadFilePath));
		httpPost.setEntity(multipartEntity);

		HttpResponse httpResponse = httpClient.execute(httpPost);
		if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new ClientProtocolException();
		}
		String retSrc = EntityUtils.toString(httpResponse.getEntity());
		JSONObject json = new JSONObject(retSrc);
		return json;
	}

	/**
	 * Sizes the buffer from File.length cast to int and fills it with a single read call, then
	 * closes the stream. A missing path throws FileNotFoundException before any buffer is
	 * allocated.
	 */
	private byte[] loadFile(String filePath) throws IOException, FileNotFoundException {
		File file = new File(filePath);
		FileInputStream fis = new FileInputStream(file);
		int size = (int) file.length();
		byte[] buf = new byte[size];
		fis.read(buf);
		fis.close();
		return buf;
	}

	@Override
	public void test() {

	}
	@Override
	public int saveUserYylbAnswer(List<String> answerList) {
		// Rejects null or empty lists with 100. The list is handed to the thread without copying,
		// so it must not change while the thread iterates over it.
		int ret = 100;
		do {
			if (answerList== null) break;
			if (answerList.isEmpty()) break;
			Thread thread = new SaveUserYylbAnswerThread(answerList, mContext);
			thread.start();
			ret = 101;
		} while (false);
		return ret;
	}
	/**
	 * Reports through the Gllb answer callbacks, the same ones SaveUserGllbAnswerThread uses, so a
	 * listener cannot tell the two saves apart by callback alone. Its own mContext hides the outer
	 * field inside this class, but getHttpServiceJSON still uses the outer one.
	 */
	public class SaveUserYylbAnswerThread extends Thread {
		public List<String> mAnswerList= new ArrayList<String>();
		public Context mContext = null;

		public SaveUserYylbAnswerThread(List<String> answerList, Context context) {
			this.mAnswerList = answerList;
			this.mContext = context;
		}
		@Override
		public void run() {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			//Topic;answers[i].answer=(value)
			String GGLBKEY = null;			
			String ANSWERKEY = null;
			String GGLBVALUE = null;
			int i = 0;
			try {
				// Form indexes start at 0 but topic numbers start at 1, because i is incremented
				// between building the keys and building the value. For answers A and B the form
				// is answers[0].topic.topicKey=YYLB_1, answers[0].answer=A,
				// answers[1].topic.topicKey=YYLB_2, answers[1].answer=B.
				for(String answer: mAnswerList){
				
					GGLBKEY = "answers["+Integer.toString(i)+"].topic.topicKey";
					ANSWERKEY = "answers["+Integer.toString(i)+"].answer";
					i++;
					
					GGLBVALUE = "YYLB_"+Integer.toString(i);
					nameValuePairs.add(new BasicNameValuePair(GGLBKEY,GGLBVALUE));
					nameValuePairs.add(new BasicNameValuePair(ANSWERKEY,answer));
					
				}
			
				// The URL is SERVER itself, with the quest/ path inside the resource string. The
				// stored session is sent and none is captured.
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs, "quest/do_saveUserYylbAnswer.do", SERVER);
				boolean blnRes = getJSONResultFlag("success",jsonRes);
				if(blnRes){
					mCallback.onSaveUserGllbAnswer();
				}else{
					String resMsg = (String)getResultObject("msg",jsonRes);
					mCallback.onSaveUserGllbAnswerFailed(new Exception(resMsg));
				}
			} catch (ClientProtocolException e) {
				mCallback.onSaveUserGllbAnswerFailed(e);
			} catch (IOException e) {
				mCallback.onSaveUserGllbAnswerFailed(e);
			} catch (JSONException e) {
				mCallback.onSaveUserGllbAnswerFailed(e);
			}
		}
	}

	@Override
	public int saveUserGllbAnswer(List<String> answerList) {
		// Same rules as saveUserYylbAnswer: null or empty lists return 100, and the list is shared
		// with the thread without copying.
		int ret = 100;
		do {
			if (answerList== null) break;
			if (answerList.isEmpty()) break;
			Thread thread = new SaveUserGllbAnswerThread(answerList, mContext);
			thread.start();
			ret = 101;
		} while (false);
		return ret;
	}
	public class SaveUserGllbAnswerThread extends Thread {
		public List<String> mAnswerList= new ArrayList<String>();
		public Context mContext = null;

		public SaveUserGllbAnswerThread(List<String> answerList, Context context) {
			this.mAnswerList = answerList;
			this.mContext = context;
		}
		@Override
		public void run() {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			//Topic;answers[i].answer=(value)
			String GGLBKEY = null;			
			String ANSWERKEY = null;
			String GGLBVALUE = null;
			int i = 0;
			try {
				// Uses the same numbering as the YYLB version with the GLLB_ prefix; for example,
				// the third answer goes out as answers[2] with topic key GLLB_3.
				for(String answer: mAnswerList){
				
					GGLBKEY = "answers["+Integer.toString(i)+"].topic.topicKey";
					ANSWERKEY = "answers["+Integer.toString(i)+"].answer";
					i++;
					
					GGLBVALUE = "GLLB_"+Integer.toString(i);
					nameValuePairs.add(new BasicNameValuePair(GGLBKEY,GGLBVALUE));
					nameValuePairs.add(new BasicNameValuePair(ANSWERKEY,answer));
					
				}
			
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs, "quest/do_saveUserGllbAnswer.do", SERVER);
				boolean blnRes = getJSONResultFlag("success",jsonRes);
				if(blnRes){
					mCallback.onSaveUserGllbAnswer();
				}else{
					String resMsg = (String)getResultObject("msg",jsonRes);
					mCallback.onSaveUserGllbAnswerFailed(new Exception(resMsg));
				}
			} catch (ClientProtocolException e) {
				mCallback.onSaveUserGllbAnswerFailed(e);
			} catch (IOException e) {
				mCallback.onSaveUserGllbAnswerFailed(e);
			} catch (JSONException e) {
				mCallback.onSaveUserGllbAnswerFailed(e);
			}
		}
	}
	public int saveGllbUserInfo(List<Capabilities> caps,Context context) {
		int ret = 100;
		// Only a null caps list is rejected, so an empty list still starts the thread. The context
		// passed here, not mContext, is used to build the fields and read preferences.
		do {
			if (caps == null) break;
			Thread thread = new SaveGllbUserInfoThread(caps,context);
			thread.start();
			ret = 101;
		} while (false);
		return ret;
		
	}
	public class SaveGllbUserInfoThread extends Thread {
		List<Capabilities> mCaps = new ArrayList<Capabilities>();
		Context mContext;
		public SaveGllbUserInfoThread(List<Capabilities> caps,Context context) {
			this.mCaps = caps;
			this.mContext  =context;
		}
		@Override
		public void run() {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					
			// Fields come from UserAssessmentInfo.getHttpResultFromCaps, and gllbUserInfo.id is
			// then appended from the stored profile. This work runs before the try block, so an
			// exception here reaches no callback.
			nameValuePairs.addAll(UserAssessmentInfo.getHttpResultFromCaps(mContext, mCaps));
			UserInfoStore oUserInfoStore = UserInfoStore.getInstance();
			String sCurrentUserName = oUserInfoStore.getCurrentUserName(mContext);
			oUserInfoStore = oUserInfoStore.getUserInfo(mContext, "admin_info_pref", sCurrentUserName);
			oUserInfoStore.getUserInfo(mContext, "admin_info_pref", sCurrentUserName);
			nameValuePairs.add(new BasicNameValuePair("gllbUserInfo.id",Integer.toString(oUserInfoStore.getUserId()))	);
			try {
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs, "quest/do_saveGllbUserInfo.do", SERVER);
				boolean blnRes = getJSONResultFlag("success",jsonRes);
				if(blnRes){
					mCallback.onSaveGllbUserInfo();
				}else{
					String resMsg = (String)getResultObject("msg",jsonRes);
					mCallback.onSaveGllbUserInfoFailed(new Exception(resMsg));
				}
			} catch (ClientProtocolException e) {
				mCallback.onSaveGllbUserInfoFailed(e);
			} catch (IOException e) {
				mCallback.onSaveGllbUserInfoFailed(e);
			} catch (JSONException e) {
				mCallback.onSaveGllbUserInfoFailed(e);
			}
		}
	}

	public int sendPhoneCode(String phone) {
		// The one-argument form sends an ordinary code request: the stored session is sent and no
		// new one is captured.
		return sendPhoneCode(phone, false);
	}
	/**
	 * isRegister is unboxed when the thread is built, so a null Boolean throws
	 * NullPointerException in the caller. When true, getHttpServiceJSON sends no session and keeps
	 * the JSESSIONID from the reply, and do_register.do, which does send the stored session, then
	 * carries that new id.
	 */
	public int sendPhoneCode(String phone,Boolean isRegister) {
		int ret = 100;
		do {
			if(phone==null){
				break;
			}
			SendPhoneCodeThread thread = new SendPhoneCodeThread(phone,isRegister);
			thread.start();
			ret = 101;
		} while (false);
		return ret;
	}
	/**
	 * Same contract as sendPhoneCode, but posts to do_sendResetPhoneCode.do. In register mode that
	 * resource still sends the stored session and also replaces it with any JSESSIONID in the
	 * reply.
	 */
	public int sendPhoneCode1(String phone,Boolean isRegister) {
		int ret = 100;
		do {
			if(phone==null){
				break;
			}
			SendPhoneCodeThread1 thread = new SendPhoneCodeThread1(phone,isRegister);
			thread.start();
			ret = 101;
		} while (false);
		return ret;
	}

	/**
	 * Posts user.phone to do_sendPhoneCode.do and reports through onSendPhoneCode and
	 * onSendPhoneCodeFailed, the same callbacks SendPhoneCodeThread1 uses.
	 */
	public class SendPhoneCodeThread extends Thread {
		String phone = new String();
		boolean mIsRegister = false;

		public SendPhoneCodeThread(String phoneNum,boolean isRegister) {
			phone = phoneNum;
			mIsRegister = isRegister;
		}

		@Override
		public void run() {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user.phone",phone));
			try {
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs, "do_sendPhoneCode.do", SERVER + "login/",mIsRegister);
				boolean blnRes = getJSONResultFlag("success",jsonRes);
				if(blnRes){
					mCallback.onSendPhoneCode();
				}else{
					String resMsg = (String)getResultObject("msg",jsonRes);
					mCallback.onSendPhoneCodeFailed(new Exception(resMsg));
				}
			} catch (ClientProtocolException e) {
				mCallback.onSendPhoneCodeFailed(e);
			} catch (IOException e) {
				mCallback.onSendPhoneCodeFailed(e);
			} catch (JSONException e) {
				mCallback.onSendPhoneCodeFailed(e);
			}
		}
	}
	public class SendPhoneCodeThread1 extends Thread {
		String phone = new String();
		boolean mIsRegister = false;

		public SendPhoneCodeThread1(String phoneNum,boolean isRegister) {
			phone = phoneNum;
			mIsRegister = isRegister;
		}

		@Override
		public void run() {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user.phone",phone));
			try {
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs, "do_sendResetPhoneCode.do", SERVER + "login/",mIsRegister);
				boolean blnRes = getJSONResultFlag("success",jsonRes);
				if(blnRes){
					mCallback.onSendPhoneCode();
				}else{
					String resMsg = (String)getResultObject("msg",jsonRes);
					mCallback.onSendPhoneCodeFailed(new Exception(resMsg));
				}
			} catch (ClientProtocolException e) {
				mCallback.onSendPhoneCodeFailed(e);
			} catch (IOException e) {
				mCallback.onSendPhoneCodeFailed(e);
			} catch (JSONException e) {
				mCallback.onSendPhoneCodeFailed(e);
			}
		}
	}

	public int addFamily(FamilyMemberInfo memberInfo,String phoneCode) {
		int ret = 100;
		do {
			// Both memberInfo and phoneCode must be non-null; an empty phoneCode still starts the
			// request.
			if(memberInfo==null || null==phoneCode){
				break;
			}
			AddFamilyMemberThread thread = new AddFamilyMemberThread(memberInfo,phoneCode);
			thread.start();
			ret = 101;
		} while (false);
		return ret;
	}
	/**
	 * Reads the memberInfo fields when run executes, not at construction, so changes made to the
	 * FamilyMemberInfo before then are the ones sent. On success onAddFamilyMember receives the
	 * whole reply object.
	 */
	public class AddFamilyMemberThread extends Thread {
		private FamilyMemberInfo memberInfo;
		private String mPhoneCode = new String();

		public AddFamilyMemberThread(FamilyMemberInfo info,String phoneCode) {
			memberInfo = info;
			mPhoneCode = phoneCode;
		}

		@Override
		public void run() {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("family.phone",memberInfo.mLoginAcnt));
				nameValuePairs.add(new BasicNameValuePair("phoneCode",mPhoneCode));
				nameValuePairs.add(new BasicNameValuePair("family.familyCall",memberInfo.mNickname));
				String password = memberInfo.mLoginPassword;
				nameValuePairs.add(new BasicNameValuePair("family.password",password));
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs, "do_addFamily.do",SERVER + "user/");
				boolean blnRes = getJSONResultFlag("success",jsonRes);
				if(blnRes){
					mCallback.onAddFamilyMember(jsonRes);
				}else{
					String resMsg = (String)getResultObject("msg",jsonRes);
					mCallback.onAddFamilyMemberFailed(new Exception(resMsg));
				}
			} catch (ClientProtocolException e) {
				mCallback.onAddFamilyMemberFailed(e);
			} catch (IOException e) {
				mCallback.onAddFamilyMemberFailed(e);
			} catch (JSONException e) {
				mCallback.onAddFamilyMemberFailed(e);
			}
		}
	}
	public int getFamily() {
		int ret = 100;
		// Nothing is checked, so this always returns 101.
		do {
			GetUserFamilyThread thread = new GetUserFamilyThread();
			thread.start();
			ret = 101;
		} while (false);
		return ret;
	}
	
	public int relieveOneFamily(int memberId) {
		int ret = 100;
		do {
			// Any int, including zero or a negative number, is sent in decimal as family.id; there
			// is no range check here.
			RelieveOneFamilyThread thread = new RelieveOneFamilyThread(memberId);
			thread.start();
			ret = 101;
		} while (false);
		return ret;
	}

	/**
	 * Expects a top-level JSON array with the session cookie as the only identification. A reply
	 * in object form fails to parse and ends in onGetFamilysFailed with a JSONException.
	 */
	public class GetUserFamilyThread extends Thread {
		@Override
		public void run() {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				JSONArray jsonRes = (JSONArray) getHttpServiceJSON(nameValuePairs,  "do_getFamilys.do", SERVER + "user/");
				boolean blnRes = (null != jsonRes) ? true : false;
				if(blnRes){
					mCallback.onGetFamilys(jsonRes);
				}else{
					mCallback.onGetFamilysFailed(new Exception());
				}
			} catch (ClientProtocolException e) {
				mCallback.onGetFamilysFailed(e);
			} catch (IOException e) {
				mCallback.onGetFamilysFailed(e);
			} catch (JSONException e) {
				mCallback.onGetFamilysFailed(e);
			}
		}
	}
	public class RelieveOneFamilyThread extends Thread {
		
		public int mMemberId = 0;
		
		public RelieveOneFamilyThread(int memberId) {
			mMemberId = memberId;
		}
		
		@Override
		public void run() {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("family.id",Integer.toString(mMemberId)));
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs,  "do_relieveOneFamily.do", SERVER + "user/");
				boolean blnRes = getJSONResultFlag("success", jsonRes);
				if(blnRes){
					mCallback.onRelieveOneFamily();
				}else{
					String resMsg = (String)getResultObject("msg",jsonRes);
					mCallback.onRelieveOneFamilyFailed(new Exception(resMsg));
				}
			} catch (ClientProtocolException e) {
				mCallback.onRelieveOneFamilyFailed(e);
			} catch (IOException e) {
				mCallback.onRelieveOneFamilyFailed(e);
			} catch (JSONException e) {
				mCallback.onRelieveOneFamilyFailed(e);
			}
		}
	}
	public int updFamilyCall(FamilyMemberInfo memberInfo) {
		int ret = 100;
		do {
			// Only a null memberInfo is rejected; memberId and mNickname are not checked before
			// sending.
			if(memberInfo==null){
				break;
			}
			UpdFamilyCallThread thread = new UpdFamilyCallThread(memberInfo);
			thread.start();
			ret = 101;
		} while (false);
		return ret;
	}
	public class UpdFamilyCallThread extends Thread {
		public FamilyMemberInfo mMemberInfo;

		public UpdFamilyCallThread(FamilyMemberInfo memberInfo) {
			mMemberInfo = memberInfo;
		}

		@Override
		public void run() {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// memberId is already a string and is sent unchanged, together with the new
				// familyCall nickname.
				nameValuePairs.add(new BasicNameValuePair("family.id",mMemberInfo.memberId));
				nameValuePairs.add(new BasicNameValuePair("family.familyCall",mMemberInfo.mNickname));
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs, "do_updFamilyCall.do", SERVER + "user/");
				boolean blnRes = getJSONResultFlag("success",jsonRes);
				if(blnRes){
					mCallback.onUpdateFamilyCall();
				}else{
					String resMsg = (String)getResultObject("msg",jsonRes);
					mCallback.onUpdateFamilyCallFailed(new Exception(resMsg));
				}
			} catch (ClientProtocolException e) {
				mCallback.onUpdateFamilyCallFailed(e);
			} catch (IOException e) {
				mCallback.onUpdateFamilyCallFailed(e);
			} catch (JSONException e) {
				mCallback.onUpdateFamilyCallFailed(e);
			}
		}
	}

	@Override
	public int activateEquipment(String serialId) {
		int ret = 100;
		do {
			// Returns 102, not 100, for a null or empty serial, and 101 once the thread starts, so
			// a caller should test for 101 to know a request is under way.
			if(serialId==null || "".equals(serialId)){
				ret = 102;
				break;
			}
			ActivateEquipmentThread thread = new ActivateEquipmentThread(serialId);
			thread.start();
			ret = 101;

		} while (false);
		return ret;
	}

	/**
	 * Posts equipment.code to equipment/do_activateEquipment.do directly under SERVER and hands
	 * the whole reply object to onActivateEquipment on success.
	 */
	private class ActivateEquipmentThread extends Thread {
		private String serialNumber = new String();
		public ActivateEquipmentThread(String serialId) {
			serialNumber = serialId;
		}
		@Override
		public void run() {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("equipment.code",serialNumber));
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs, "equipment/do_activateEquipment.do", SERVER);
				boolean blnRes = getJSONResultFlag("success",jsonRes);
				if(blnRes){
					mCallback.onActivateEquipment(jsonRes);
				}else{
					String resMsg = (String)getResultObject("msg",jsonRes);
					mCallback.onActivateEquipmentFailed(new Exception(resMsg));
				}
			} catch (ClientProtocolException e) {
				mCallback.onActivateEquipmentFailed(e);
			} catch (IOException e) {
				mCallback.onActivateEquipmentFailed(e);
			} catch (JSONException e) {
				mCallback.onActivateEquipmentFailed(e);
			}
		}
	}
	
	
	@Override
	public int getActivatedEquipment() {
		int ret = 100;
		do {
			// Nothing is checked, so this always starts the thread and returns 101.
			GetActivatedEquipmentThread thread = new GetActivatedEquipmentThread();
			thread.start();
			ret = 101;

		} while (false);
		return ret;
	}
	private class GetActivatedEquipmentThread extends Thread {
		public GetActivatedEquipmentThread() {}
		@Override
		public void run() {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The resource string must stay identical to the one listed in
				// getHttpServiceJSON's array case; otherwise the reply is parsed as an object and
				// this cast throws.
				JSONArray jsonRes = (JSONArray) getHttpServiceJSON(nameValuePairs, "equipment/do_getActivatedEqu.do", SERVER);
				boolean blnRes = (null != jsonRes) ? true : false;
				if(blnRes){
					mCallback.onGetActivatedEquipment(jsonRes);
				}else{
					mCallback.onGetActivatedEquipmentFailed(new Exception());
				}
			} catch (ClientProtocolException e) {
				mCallback.onGetActivatedEquipmentFailed(e);
			} catch (IOException e) {
				mCallback.onGetActivatedEquipmentFailed(e);
			} catch (JSONException e) {
				mCallback.onGetActivatedEquipmentFailed(e);
			}
		}
	}
	
	@Override
	public int resetPwd(RegistInfo info,String phoneCode) {
		int ret = 100;
		do {
			// Returns 100 when info or phoneCode is null. Empty strings pass and are sent as they
			// are.
			if(info==null || null==phoneCode){
				ret = 100;
				break;
			}
			ResetPasswordThread thread = new ResetPasswordThread(info,phoneCode);
			thread.start();
			ret = 101;

		} while (false);
		return ret;
	}
	private class ResetPasswordThread extends Thread {
		private RegistInfo mUserInfo;
		private String mPhoneCode = new String();

		public ResetPasswordThread(RegistInfo info,String phoneCode) {
			mUserInfo = info;
			mPhoneCode = phoneCode;
		}

		@Override
		public void run() {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user.phone",mUserInfo.mUserAcnt));
				nameValuePairs.add(new BasicNameValuePair("user.password",mUserInfo.mUserPWD));
				nameValuePairs.add(new BasicNameValuePair("phoneCode",mPhoneCode));
				// The explicit false keeps this an ordinary request: the stored session is sent
				// and none is captured. The RegistInfo account is always sent as user.phone,
				// whatever kind of account it is.
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs, "do_resetPwd.do", SERVER + "login/",false);
				boolean blnRes = getJSONResultFlag("success",jsonRes);
				if(blnRes){
					mCallback.onResetPassword(jsonRes);
				}else{
					String resMsg = (String)getResultObject("msg",jsonRes);
					mCallback.onResetPasswordFailed(new Exception(resMsg));
				}
			} catch (ClientProtocolException e) {
				mCallback.onResetPasswordFailed(e);
			} catch (IOException e) {
				mCallback.onResetPasswordFailed(e);
			} catch (JSONException e) {
				mCallback.onResetPasswordFailed(e);
			}
		}
	}
		
	public int getDetectDatas(String startTime, String endTime) {
		int ret = 100;
		do {
			// Both bounds must be non-null; their text is passed through unchanged as startTime
			// and endTime.
			if(startTime==null || null==endTime){
				break;
			}
			GetDetectDatasThread thread = new GetDetectDatasThread(startTime, endTime);
			thread.start();
			ret = 101;

		} while (false);
		return ret;
	}
	public class GetDetectDatasThread extends Thread {
		String mStartTime = new String();
		String mEndTime = new String();
		
		public GetDetectDatasThread(String startTime, String endTime) {
			mStartTime = startTime;
			mEndTime = endTime;
		}
		@Override
		public void run() {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				nameValuePairs.add(new BasicNameValuePair("startTime",mStartTime));
				nameValuePairs.add(new BasicNameValuePair("endTime",mEndTime));
				// The reply is not checked for success. Whatever object comes back is wrapped as
				// element 0 of a new array and handed to onGetDetectDatas, so listeners must
				// inspect its contents themselves.
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs, "detect/do_getDetectDatas.do", SERVER);
				JSONArray detectDatasArray=new JSONArray();
				detectDatasArray.put(0, jsonRes);
				mCallback.onGetDetectDatas(detectDatasArray);
			} catch (ClientProtocolException e) {
				mCallback.onGetDetectDatasFailed(e);
			} catch (IOException e) {
				mCallback.onGetDetectDatasFailed(e);
			} catch (JSONException e) {
				mCallback.onGetDetectDatasFailed(e);
			} catch (NullPointerException e) {
				mCallback.onGetDetectDatasFailed(e);
			}
		}
	}

	/**
	 * Sends an empty form, so the user is identified only by the stored session cookie.
	 * initUserDisease is called first with the outer context.
	 */
	public class GetUserInfoThread extends Thread {
		@Override
		public void run() {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			try {
				GenericJSONPushTool.initUserDisease(mContext);
			 
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs, "do_getUserInfo.do",SERVER + "user/");
				boolean blnRes = getJSONResultFlag("success", jsonRes);
				if(blnRes){
					mCallback.onGetUserInfo(jsonRes);
				}else{
					String resMsg = (String)getResultObject("msg",jsonRes);
					mCallback.onGetUserInfoFailed(new Exception(resMsg));
				}
			} catch (JSONException e) {
				mCallback.onGetUserInfoFailed(e);
			} catch (ClientProtocolException e) {
				mCallback.onGetUserInfoFailed(e);
			} catch (IOException e) {
				mCallback.onGetUserInfoFailed(e);
			}
		}
	}
	@Override
	public int getDetectDataStatistics(String currentTime) {
		// Unlike the other starters it checks nothing and always returns 0, even for a null
		// currentTime.
		Log.d("Nagi", "getDetectDataStatistics: "+currentTime);
		GetDetectDataStatisticsThread mDetectGetThread = new GetDetectDataStatisticsThread(currentTime);
		mDetectGetThread.start();
		return 0;
	}
	/**
	 * Sends currentTime as monthDate and passes the whole reply object to onGetDetectStatistics
	 * without testing its success flag.
	 */
	public class GetDetectDataStatisticsThread extends Thread {
		String mCurrentTime = new String();
		
		public GetDetectDataStatisticsThread(String currentTime) {
			mCurrentTime = currentTime;
		}
		@Override
		public void run() {
			try {
				Log.i("111222","请求检查数据。。。");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("monthDate",mCurrentTime));
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs, "detect/do_getDetectDataStatistics.do", SERVER);
				mCallback.onGetDetectStatistics(jsonRes);
			} catch (ClientProtocolException e) {
				mCallback.onGetDetectStatisticsFailed(e);
			} catch (IOException e) {
				mCallback.onGetDetectStatisticsFailed(e);
			} catch (JSONException e) {
				mCallback.onGetDetectStatisticsFailed(e);
			}
		}
	}
	
	@Override
	public int getWeekReport(String currentTime){
		// Follows the same shape as getDetectDataStatistics: no checks, a return value of 0, and
		// the time sent as monthDate.
		Log.d("Nagi", "getDetectDataStatistics: "+currentTime);
		GetWeekReportThread mDetectGetThread = new GetWeekReportThread(currentTime);
		mDetectGetThread.start();
		return 0;
	}
	public class GetWeekReportThread extends Thread {
		String mCurrentTime = new String();
		
		public GetWeekReportThread(String currentTime) {
			mCurrentTime = currentTime;
		}
		@Override
		public void run() {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("monthDate",mCurrentTime));			
				// The reply goes to onGetWeekReport unchecked; only transport, status or parse
				// errors lead to onGetWeekReportFailed.
				JSONObject jsonRes = (JSONObject) getHttpServiceJSON(nameValuePairs,"weekreport/do_getWeekReport.do", SERVER);
				mCallback.onGetWeekReport(jsonRes);
			} catch (ClientProtocolException e) {
				mCallback.onGetWeekReportFailed(e);
			} catch (IOException e) {
				mCallback.onGetWeekReportFailed(e);
			} catch (JSONException e) {
				mCallback.onGetWeekReportFailed(e);
			}
		}
	}

	// 设置代理接口
	private SocialServiceCallbackIfc mCallback = null;
	private static final String RES_SPACE =		"";
	/**
	 * Handles to the threads that have stop methods. Each start replaces its handle and each stop
	 * clears it; other operations keep no handle and cannot be cancelled from here.
	 */
	private LoginThread mLogin = null;
	private CheckAcntThread mCheckAcntThread = null;
	private CheckEmailThread mCheckEmailThread = null;
	private CheckPhonelThread mCheckPhonelThread = null;
	private UserRegistThread mUserRegistThread = null;
	/**
	 * Read by every request for logging and for the ArteyApp session store. The Save threads
	 * declare their own mContext that hides this field inside their bodies.
	 */
	private Context mContext = null;
}
