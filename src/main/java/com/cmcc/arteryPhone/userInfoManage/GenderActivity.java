/*
 * Lets the user choose male or female by tapping one of two images, sliding a cursor image under
 * the chosen one and saving the choice to the shared user info. The cursor rests centred at a
 * quarter or three quarters of the screen width. A tap animates it half a screen left or right,
 * and the final margin and the enabled images are set only when the animation ends. The stored
 * gender is compared with the male string to pick the starting side, and any other value counts as
 * female. The next button syncs the info and either closes or opens the birthday screen.
 */
package com.cmcc.arteryPhone.userInfoManage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.arteryPhone.generic.GenericJSONPushTool;
import com.cmcc.phone.R;

import org.apache.http.util.TextUtils;

public class GenderActivity extends UserInfoActivityBase {

	private ImageView mSelectBoy = null;
	private ImageView mSelectGirl = null;
	private ImageView mCursor = null;
	private TextView mBackButton = null;
	private TextView mNextButton = null;
	private TextView mSex = null;
	private int screenWidth;
	private int offsize;
	private int form;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gender_layout);
		addViewOfActivity();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) mCursor
				.getLayoutParams();
		// An empty stored gender is first given a default from GenericJSONPushTool, keyed by "1".
		if (TextUtils.isEmpty(mUserInfo.getUserGender())) {
			mUserInfo.setUserGender(GenericJSONPushTool
					.getUserGenderByKey(Integer.toString(1)));
		}

		// Measuring with zero specs gives the cursor's natural width before any layout has run;
		// half of that width centres the cursor on the target point.
		mCursor.measure(0, 0);
		offsize = mCursor.getMeasuredWidth() / 2;
		String userGender = getString(R.string.male);
		if (userGender.equals(mUserInfo.getUserGender())) {
			// Example: on a 1080-pixel screen with a 60-pixel cursor the margin is 270 - 30 = 240;
			// the female side gives 810 - 30 = 780.
			rl.leftMargin = (int) (screenWidth * 0.25) - offsize;
			mSex.setText(R.string.male);
			mSex.setTextColor(Color.parseColor("#1DAAF1"));
			setSelectButtonEnable(true);
		} else {
			rl.leftMargin = (int) (screenWidth * 0.75) - offsize;
			mSex.setText(R.string.female);
			mSex.setTextColor(Color.parseColor("#E92D60"));
			setSelectButtonEnable(false);
		}
		setGenderSelectListener();
		setNextButtonListener();
	}

	private void addViewOfActivity() {

		form = getIntent().getIntExtra("from", 0);
		mSelectBoy = (ImageView) findViewById(R.id.iv_male);
		mSelectGirl = (ImageView) findViewById(R.id.iv_female);
		mNextButton = (TextView) findViewById(R.id.bt_next);

		mBackButton = (TextView) findViewById(R.id.bt_last);
		if (form == 1) {
			mBackButton.setVisibility(View.VISIBLE);
			mNextButton.setText(R.string.save);
		} else {
			mBackButton.setVisibility(View.GONE);
			mNextButton.setText(R.string.title_next);
		}
		mBackButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		mSex = (TextView) findViewById(R.id.tx_sex);
		mCursor = (ImageView) findViewById(R.id.cursor);
	}

	private void setGenderSelectListener() {
		mSelectBoy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkPosition(0, -0.5f);
				// Both images are disabled while the cursor moves, so a second tap can't start
				// another animation; onAnimationEnd re-enables the unselected one.
				mSelectBoy.setEnabled(false);
				mSelectGirl.setEnabled(false);
				mSex.setText(R.string.male);
				mSex.setTextColor(Color.parseColor("#1DAAF1"));
				mUserInfo.setUserGender(getString(R.string.male));
			}
		});

		mSelectGirl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkPosition(0, 0.5f);
				mSelectBoy.setEnabled(false);
				mSelectGirl.setEnabled(false);
				mSex.setText(R.string.female);
				mSex.setTextColor(Color.parseColor("#E92D60"));
				mUserInfo.setUserGender(getString(R.string.female));
			}
		});
	}

	/**
	 * Disables the image for the side already chosen and enables the other, so only a switch can
	 * be tapped.
	 */
	private void setSelectButtonEnable(boolean isBoy) {
		mSelectBoy.setEnabled(isBoy ? false : true);
		mSelectGirl.setEnabled(isBoy ? true : false);
	}

	private void setNextButtonListener() {
		mNextButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				syncUserInfo(mUserInfo);
				if (form == 1) {
					finish();
				} else {
					Intent intent = new Intent(GenderActivity.this,
							BirthdayActivity.class);
					startActivityForResult(intent, -1);
				}

			}
		});
	}

	private void checkPosition(final float start, final float end) {
		// TranslateAnimation offsets are relative to the cursor's laid-out spot, so moving from 0
		// to -0.5 of the width takes it from the female three-quarter point to the male quarter
		// point.
		TranslateAnimation animation = new TranslateAnimation(start
				* screenWidth, end * screenWidth, 0, 0);
		animation.setDuration(500);
		animation.setStartOffset(50);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) mCursor
						.getLayoutParams();
				// A negative end means the move went left, to the male side.
				if (start > end) {
					rl.leftMargin = (int) (screenWidth * 0.25) - offsize;
					setSelectButtonEnable(true);
				} else {
					rl.leftMargin = (int) (screenWidth * 0.75) - offsize;
					setSelectButtonEnable(false);
				}
				// The margin is committed and the animation cleared, so the cursor stays where the
				// animation left it instead of springing back.
				mCursor.setLayoutParams(rl);
				mCursor.clearAnimation();
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {

			}
		});
		mCursor.startAnimation(animation);
	}
}
