/*
 * Lets the user pick a height in centimetres on a wheel given the range 30 to 300, starting at
 * 165. The wheel works in indexes, where height is the index plus 30. Finishing a scroll copies
 * the height into mUserInfo. Next copies it again, calls syncUserInfo and opens the weight screen.
 * Back only finishes, which returns to the screen below it.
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
 * 		选择身高的页面activity
 * **/
//------------------------------------------------------------//
//
//  身高选择界面                                                                                                                                                    //
//
//------------------------------------------------------------//
public class UserInfoHeightSelectActivity extends UserInfoActivityBase{
	private Button mBackButton = null;
	private Button mNextButton = null;
	private WheelView mHeightWheelView = null;
	/**
	 * Index 0 is 30 cm, so height h sits at index h - 30; the default of 165 is index 135.
	 */
	private static final int HEIGHT_START_ITEM = 30;
	private static final int HEIGHT_END_ITEM = 300;
	private static final int DEFAUL_HEIGHT_ITEM = 165;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs requestWindowFeature before setContentView adds content, or the call
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userinfo_height_select_layout);
		addViewOfActivity();
		setHeightSelectListener();
		setNextButtonListener();
		setBackButtonListener();
	}
	
	private void setNextButtonListener() {
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is read again here because the scroll listener fires only after a scroll.
				// Pressing Next on an untouched wheel stores 135 + 30 = 165.
				int userHeight = mHeightWheelView.getCurrentItem() + HEIGHT_START_ITEM;
				mUserInfo.setUserHeight(userHeight);
				syncUserInfo(mUserInfo);
				Intent intent = new Intent(UserInfoHeightSelectActivity.this,UserInfoWeightSelectActivity.class);
				// A request code of RESULT_OK (-1) is negative, so no result comes back to this
				// activity.
				startActivityForResult(intent, RESULT_OK);
			}
		});
	}
	
	private void setBackButtonListener() {
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setHeightSelectListener() {
		mHeightWheelView.addScrollingListener(new OnWheelScrollListener(){
			@Override
			public void onScrollingStarted(WheelView wheel) {}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				int userHeight = mHeightWheelView.getCurrentItem() + HEIGHT_START_ITEM;
				mUserInfo.setUserHeight(userHeight);
		    }
		});
	}
	
	private void addViewOfActivity() {
		mNextButton = (Button)findViewById(R.id.height_select_next_btn);
		mBackButton = (Button)findViewById(R.id.height_select_back_btn);
		mHeightWheelView = (WheelView)findViewById(R.id.height_select_wheel_view);
		// The adapter gets the first and last heights, while setCurrentItem below takes an index,
		// not a height. The wheel starts at the default whatever height mUserInfo already holds.
		mHeightWheelView.setAdapter(new NumericWheelAdapter(HEIGHT_START_ITEM, HEIGHT_END_ITEM));
		mHeightWheelView.setLabel(getResources().getString(R.string.userinfo_height_unit_cm));
		//默认选中默认身高
		mHeightWheelView.setCurrentItem(DEFAUL_HEIGHT_ITEM - HEIGHT_START_ITEM);
	}
}
