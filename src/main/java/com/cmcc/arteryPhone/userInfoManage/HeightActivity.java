/*
 * Lets the user pick a height on a ruler wheel, showing the value in a label as it changes and
 * saving it to the shared user info. Scrolling updates the label, and the in-memory user info when
 * a scroll ends. Only the next button syncs the info, then either closes the screen (for a "from"
 * extra of 1) or opens the weight screen.
 */
package com.cmcc.arteryPhone.userInfoManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cmcc.arteryPhone.wheel.widget.RulerWheel;
import com.cmcc.phone.R;

public class HeightActivity extends UserInfoActivityBase {

	private static final int HEIGHT_START_ITEM = 30;
	private static final int HEIGHT_END_ITEM = 300;
	private static final int DEFAUL_HEIGHT_ITEM = 165;

	private TextView mBackButton = null;
	private TextView mNextButton = null;
	private TextView mHeight = null;
	private RulerWheel mHeightWheelView = null;
	private int form;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.height_layout);
		addViewOfActivity();
		setHeightSelectListener();
		setNextButtonListener();
		setBackButtonListener();
	}

	private void setNextButtonListener() {
		mNextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The wheel is read again here, so the shown value is saved even if no scroll ever
				// finished.
				int currentHeight = mHeightWheelView.getValue();
				mUserInfo.setUserHeight(currentHeight);
				syncUserInfo(mUserInfo);
				if (form == 1) {

					finish();
				} else {
					Intent intent = new Intent(HeightActivity.this,
							WeightActivity.class);
					// A negative request code returns no result, so this behaves like
					// startActivity.
					startActivityForResult(intent, -1);
				}
			}
		});
	}

	private void setBackButtonListener() {
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setHeightSelectListener() {
		mHeightWheelView
				.setScrollingListener(new RulerWheel.OnWheelScrollListener() {

					public void onChanged(RulerWheel wheel, int oldValue,
							int newValue) {
						mHeight.setText("" + newValue);
					}

					public void onScrollingStarted(RulerWheel wheel) {

					}

					public void onScrollingFinished(RulerWheel wheel) {
						int currentHeight = mHeightWheelView.getValue();
						mUserInfo.setUserHeight(currentHeight);
					}
				});
	}

	private void addViewOfActivity() {
		form = getIntent().getIntExtra("from", 0);
		mNextButton = (TextView) findViewById(R.id.bt_next);
		
		if (form == 1) {
			mNextButton.setText(R.string.save);
		} else {
			mNextButton.setText(R.string.title_next);
		}
		mBackButton = (TextView) findViewById(R.id.bt_last);

		mHeight = (TextView) findViewById(R.id.tx_height);

		int height = mUserInfo.getUserHeight();
		mHeight.setText("" + height);
		mHeightWheelView = (RulerWheel) findViewById(R.id.height_wheel);
		// The wheel starts at the stored height, with HEIGHT_END_ITEM passed as the second
		// argument.
		mHeightWheelView.setValue(height, HEIGHT_END_ITEM);
	}

}
