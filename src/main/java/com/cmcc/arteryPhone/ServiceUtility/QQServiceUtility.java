/*
 * Wraps the Tencent QQ SDK behind SocialServiceIfc so the app can log in, log out and fetch the QQ
 * user profile, with each result going to the SocialServiceCallbackIfc given to setCallback. The
 * constructor creates a QQAuth and a Tencent instance. login and logOut use the Tencent instance,
 * while getUserInfo builds a UserInfo from the QQAuth token. Results arrive later in IUiListener
 * callbacks, so setCallback must run before these methods, and the host activity must forward its
 * onActivityResult to activity_onActivityResult.
 */
package com.cmcc.arteryPhone.ServiceUtility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cmcc.arteryPhone.generic.service.SocialServiceCallbackIfc;
import com.cmcc.arteryPhone.generic.service.SocialServiceIfc;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

public class QQServiceUtility implements SocialServiceIfc {
		
	private static final String SCOPE = "all"; 
	private Context mContext = null;
	/**
	 * Static, so every instance shares it and each new QQServiceUtility replaces it; getUserInfo
	 * uses whichever one was created last.
	 */
	private static QQAuth mQQAuth = null;
	private Tencent mTencent = null;
	private SocialServiceCallbackIfc mCallback = null;
	private Activity mActivity = null;
	private UserInfo mInfo = null;
	
	/**
	 * The activity is used both as the context whose application context creates the SDK instances
	 * and as the activity that login starts from.
	 */
	public QQServiceUtility(Activity activity){
		this.mContext = activity;
		this.mActivity = activity;
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());
	}
	
	@Override
	public void setCallback(SocialServiceCallbackIfc cb) {
		this.mCallback = cb;

	}

	/**
	 * Call this from the host activity's onActivityResult so the Tencent SDK can pass the login
	 * result to the IUiListener given in login.
	 */
	public void activity_onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
	}

	@Override
	public int login(String userName, String userPwd) {
		// The user name and password are ignored.
		return login();
	}
	
	// Starts the QQ login only when there is no valid session yet
	private int login() {
		
		// Returns 101 when a login was launched and the outcome will reach mCallback later.
		// Returns 100, with no callback, when mTencent is null or a session is still valid.
		if (mTencent != null && !mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
                @Override
                public void onCancel() {
                	// A cancelled login is reported as onExceptionFailed(102), the same code
                	// getUserInfo uses for a cancelled request.
                	mCallback.onExceptionFailed(102);
                }

                @Override
				public void onComplete(Object response) {
                	
                	mCallback.onLogin(response);
                }

                @Override
                public void onError(UiError e) {
                	mCallback.onExceptionFailed(e.errorCode);
                }
            };
            
            mTencent.login(mActivity, SCOPE, listener);
            return 101;
        }
		return 100;

	}

	@Override
	public void logOut() {
        
		// With no valid session nothing is logged out, and the caller gets onLoginFailed with an
		// empty Exception instead of onLogout.
		if (mTencent.isSessionValid()) {
            mTencent.logout(mContext);
            mCallback.onLogout();
        }else {
        	mCallback.onLoginFailed(new Exception());
        }
	}

	@Override
	public void test() {

	}

	@Override
	public void getUserInfo() {
		IUiListener listener = new IUiListener() {

            @Override
            public void onError(UiError e) {
            	int errorCode = e.errorCode;
            	mCallback.onExceptionFailed(errorCode);
            }

            @Override
            public void onComplete(Object response) {
            	mCallback.onGetAccountInfo(response);
            }

            @Override
            public void onCancel() {
            	mCallback.onExceptionFailed(102);
            }
        };
        // A new UserInfo is built on each call. Its response object goes to onGetAccountInfo
        // unparsed, and errors and cancellation map to onExceptionFailed as in login.
        mInfo = new UserInfo(mContext, mQQAuth.getQQToken());
        mInfo.getUserInfo(listener);

	}

	@Override
	public int checkAcnt(String userAcnt) {
		return 0;
	}

	@Override
	public int checkEmail(String userEmail) {
		return 0;
	}

	@Override
	public int checkPhonel(String userPhonel) {
		return 0;
	}

	@Override
	public int userRegist(RegistInfo userInfo, boolean isUsedEmail,
			String phoneCode) {
		return 0;
	}

	@Override
	public int fileUpload(String fileAddress, String fileName) {
		return 0;
	}

	@Override
	public int fullUserInfo(int userID, String nickName) {
		return 0;
	}

	@Override
	public int saveUserYylbAnswer(List<String> answerList) {
		return 0;
	}

	@Override
	public int saveUserGllbAnswer(List<String> answerList) {
		return 0;
	}

	@Override
	public int activateEquipment(String userRegCode) {
		return 0;
	}

	@Override
	public int getActivatedEquipment() {
		return 0;
	}

	@Override
	public int resetPwd(RegistInfo info, String phoneCode) {
		return 0;
	}

	@Override
	public int getDetectDataStatistics(String dateString) {
		return 0;
	}

	@Override
	public int getWeekReport(String dateString) {
		return 0;
	}

}
