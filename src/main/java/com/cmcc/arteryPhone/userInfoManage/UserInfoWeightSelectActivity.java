/*
 * Lets the user pick a weight in kilograms on a wheel given the range 10 to 300, starting at 56.
 * Weight is the wheel index plus 10. Finishing a scroll copies the weight into mUserInfo. Next
 * copies it again, calls syncUserInfo and opens UserInfoEditActivity with this screen's TAG
 * attached. Back only finishes, which returns to the height screen.
 */
package com.cmcc.arteryPhone.userInfoManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.cmcc.arteryPhone.wheel.widget.NumericWheelAdapter;
import com.cmcc.arteryPhone.wheel.widget.OnWheelScrollListener;
import com.cmcc.arteryPhone.wheel.widget.WheelView;
import com.cmcc.phone.R;

/**
 * Function:
 * 		选择体重的页面activity
 * **/
//------------------------------------------------------------//
//
//  体重选择界面                                                                                                                                                   //
//
//------------------------------------------------------------//
public class UserInfoWeightSelectActivity extends UserInfoActivityBase{
	private Button mBackButton = null;
	private Button mNextButton = null;
	private WheelView mWeightWheelView = null;
	/**
	 * Index 0 is 10 kg, so weight w sits at index w - 10. The default of 56 is index 46, which
	 * differs from UserInfoStore's default weight of 50.
	 */
	private static final int WEIGHT_START_ITEM = 10;
	private static final int WEIGHT_END_ITEM = 300;
	private static final int DEFAULT_WEIGHT_ITEM = 56;
	public static final String TAG = "UserInfoWeightSelectActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userinfo_weight_select_layout);
		addViewOfActivity();
		setWeightSelectListener();
		setNextButtonListener();
		setBackButtonListener();
	}
	
	private void setNextButtonListener() {
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is read again here because the scroll listener fires only after a scroll.
				// Pressing Next on an untouched wheel stores 46 + 10 = 56.
				int userWeight = mWeightWheelView.getCurrentItem() + WEIGHT_START_ITEM;
				mUserInfo.setUserWeight(userWeight);
				syncUserInfo(mUserInfo);
				Intent intent = new Intent(UserInfoWeightSelectActivity.this,UserInfoEditActivity.class);
				// The extra under INTENT_KEY carries TAG, so the edit screen receives the name of
				// the screen that opened it.
				intent.putExtra(INTENT_KEY, TAG);
				// RESULT_OK (-1) used as a request code is negative, so no result is delivered
				// back here.
				startActivityForResult(intent, RESULT_OK);
			}
		});
	}
	
	private String INTENT_KEY = "intent_from_key";
	
	private void setBackButtonListener() {
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setWeightSelectListener() {
		mWeightWheelView.addScrollingListener(new OnWheelScrollListener(){
			@Override
			public void onScrollingStarted(WheelView wheel) {}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				int userWeight = mWeightWheelView.getCurrentItem() + WEIGHT_START_ITEM;
				mUserInfo.setUserWeight(userWeight);
		    }
		});
	}
	
	private void addViewOfActivity() {
		mNextButton = (Button)findViewById(R.id.weight_select_next_btn);
		mBackButton = (Button)findViewById(R.id.weight_select_back_btn);
		mWeightWheelView = (WheelView)findViewById(R.id.weight_select_wheel_view);
		// The adapter gets the first and last weights, while setCurrentItem below takes an index.
		// The wheel starts at the default whatever weight mUserInfo already holds.
		mWeightWheelView.setAdapter(new NumericWheelAdapter(WEIGHT_START_ITEM,WEIGHT_END_ITEM));
		mWeightWheelView.setLabel(getResources().getString(R.string.userinfo_weight_unit_kg));
		//默认选中默认体重
		mWeightWheelView.setCurrentItem(DEFAULT_WEIGHT_ITEM - WEIGHT_START_ITEM);
	}
	
	
}
