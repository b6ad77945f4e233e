/*
 * Routes the launch to StandbyActivity when UserInfoStore reports a successful login and to
 * LoginActivity otherwise, then finishes itself so it does not stay on the back stack. The
 * incoming intent is replaced by a new one, so its extras are not passed on.
 */
package com.cmcc.arteryPhone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cmcc.arteryPhone.signIn.LoginActivity;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;

public class IntentUSBActivity extends Activity {

	private ArteyApp mApp;
	private UserInfoStore mUserInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (mUserInfo == null) {
			mUserInfo = UserInfoStore.getInstance();
		}
		
		Intent mIntent = getIntent();
		if (mUserInfo.getUserLoginSucceed(this)) {
			mIntent = new Intent(IntentUSBActivity.this, StandbyActivity.class);
		} else {
			mIntent = new Intent(IntentUSBActivity.this, LoginActivity.class);
		}
		startActivity(mIntent);
		finish();
	}
}
