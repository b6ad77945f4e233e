/*
 * Runs the gender step of the profile setup. On creation it makes sure mUserInfo holds a gender,
 * sets the two icons to match, and wires the clicks. Each icon click writes its gender into
 * mUserInfo right away. Next stores the whole record under the current user name, passes it to
 * syncUserInfo and opens the height screen.
 */
package com.cmcc.arteryPhone.userInfoManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.cmcc.arteryPhone.generic.GenericJSONPushTool;
import com.cmcc.phone.R;

/**
 * Function:
 * 		用户选择性别activity
 * **/
//------------------------------------------------------------//
//
//  选择性别界面                                                                                                                                                    //
//
//------------------------------------------------------------//
public class UserInfoGenderSelectActivity extends UserInfoActivityBase{
	private ImageButton mSelectBoy = null;
	private ImageButton mSelectGirl = null;
	private Button mBackButton = null;
	private Button mNextButton = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_gender_select_layout);
		addViewOfActivity();
		// A null or empty gender is replaced with what GenericJSONPushTool returns for key "1", so
		// the mapping below has something to look up.
		if((mUserInfo.getUserGender()==null)||("".equals(mUserInfo.getUserGender()))){
			mUserInfo.setUserGender(GenericJSONPushTool.getUserGenderByKey(Integer.toString(1)));
		}
		String menText = getString(R.string.gender_select_men_text);
		// The stored gender is used as a key for getUserGenderByKey. The screen starts in the boy
		// state only when the result equals the men label; any other result, null included, gives
		// the girl state.
		if(menText.equals(GenericJSONPushTool.getUserGenderByKey(mUserInfo.getUserGender())))
			setSelectButtonEnable(true);
		else
			setSelectButtonEnable(false);
		setGenderSelectListener();
		setNextButtonListener();
	}
	
	private void addViewOfActivity(){
		mSelectBoy = (ImageButton)findViewById(R.id.gender_select_men_icon);
		mSelectGirl = (ImageButton)findViewById(R.id.gender_select_wen_icon);
		mBackButton = (Button)findViewById(R.id.gender_select_back_btn);
		mNextButton = (Button)findViewById(R.id.gender_select_next_btn);
		// The back button is disabled and drawn pressed. No back listener is set on this screen,
		// unlike the height and weight screens.
		mBackButton.setEnabled(false);
		mBackButton.setPressed(true);
	}
	
	private void setGenderSelectListener() {
		mSelectBoy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setSelectButtonEnable(true);
				mUserInfo.setUserGender(getString(R.string.gender_select_men_text)); 
			}
		});
		mSelectGirl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setSelectButtonEnable(false);
				mUserInfo.setUserGender(getString(R.string.gender_select_wen_text));
			}
		});
	}
	
	/**
	 * The chosen icon is disabled and the other one enabled, so the disabled icon marks the choice
	 * and clicking it again does nothing. For example, isBoy true gives a disabled boy icon and a
	 * clickable girl icon.
	 */
	private void setSelectButtonEnable(boolean isBoy){
		
			mSelectBoy.setEnabled(!isBoy);
			mSelectGirl.setEnabled(isBoy);
	}
	
	private void setNextButtonListener() {
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// infoStore writes nothing when getCurrentUserName returns null, but syncUserInfo
				// and the move to the height screen still happen.
				mUserInfo.infoStore(UserInfoGenderSelectActivity.this, UserInfoStore.ADMIN_INFO_PREF, 
						mUserInfo.getCurrentUserName(UserInfoGenderSelectActivity.this));
				syncUserInfo(mUserInfo);
				Intent intent = new Intent(UserInfoGenderSelectActivity.this, UserInfoHeightSelectActivity.class);
				// RESULT_OK is -1, and a negative request code means no result is delivered back,
				// so this acts like startActivity.
				startActivityForResult(intent, RESULT_OK);
			}
		});
	}
}
