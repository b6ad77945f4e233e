/*
 * Lets the user pick a birthday with year, month and day wheels, starting from the stored
 * birthday, and saves it as a yyyy-MM-dd string. onCreate must read the date before building the
 * views, because the wheels are positioned from mSelectYear, mSelectMonth and mSelectDay. The
 * listeners can only attach once the views are found. A change of year or month rebuilds the day
 * wheel for that month's length, and every finished scroll updates the date label. With a "from"
 * extra of 1 the next button saves and closes; otherwise it saves and moves on to the height
 * screen.
 */
package com.cmcc.arteryPhone.userInfoManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cmcc.arteryPhone.wheel.widget.NumericWheelAdapter;
import com.cmcc.arteryPhone.wheel.widget.OnWheelScrollListener;
import com.cmcc.arteryPhone.wheel.widget.WheelView;
import com.cmcc.phone.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BirthdayActivity extends UserInfoActivityBase {

	private static final int YEAR_START_ITEM = 1900;
	private static final int YEAR_END_ITEM = 2200;

	private TextView mBackButton = null;
	private TextView mNextButton = null;
	private WheelView mYearWheelView = null;
	private WheelView mMonthWheelView = null;
	private WheelView mDayWheelView = null;
	private TextView mDate = null;

	private Calendar calendar;
	private int mSelectYear = 0;
	/**
	 * mSelectMonth is 1-based while Calendar.MONTH is 0-based, so every Calendar call subtracts
	 * one.
	 */
	private int mSelectMonth = 1;
	private int mSelectDay = 1;
	private int form;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.birthday_layout);
		initCurrentDate();
		addViewOfActivity();
		setYearSelectListener();
		setMonthSelectListener();
		setDaySelectListener();
		setNextButtonListener();
		setBackButtonListener();
	}

	private void initCurrentDate() {
		String birthday = mUserInfo.getUserBirthday();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		calendar = Calendar.getInstance();
		Date date;
		try {
			date = format.parse(birthday);
			calendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mSelectYear = calendar.get(Calendar.YEAR);
		mSelectMonth = calendar.get(Calendar.MONTH) + 1;
		mSelectDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	private void setYearSelectListener() {
		mYearWheelView.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {

			}

			public void onScrollingFinished(WheelView wheel) {
				// Wheel index maps to year by adding 1900; for example, index 85 is 1985.
				mSelectYear = mYearWheelView.getCurrentItem() + YEAR_START_ITEM;
				// The day is set to 1 before asking for the month's length, because a lenient
				// calendar would roll a day such as 31 in February into March and report 31 days;
				// February 2023 gives 28.
				calendar.set(mSelectYear, mSelectMonth - 1, 1);
				int maxday = calendar
						.getActualMaximum(Calendar.DAY_OF_MONTH);
				mDayWheelView.setAdapter(new NumericWheelAdapter(1, maxday));
				mDayWheelView.setCyclic(true);
				// A day past the new month's end is reset to 1, not clamped; for example, 31
				// becomes 1 when April is chosen.
				if (mSelectDay > maxday) {
					mSelectDay = 1;
				}
				mDayWheelView.setCurrentItem(mSelectDay - 1);
				mDate.setText(String.format("%d-%02d-%02d", mSelectYear,
						mSelectMonth, mSelectDay));
			}
		});
	}

	private void setMonthSelectListener() {
		mMonthWheelView.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {

			}

			public void onScrollingFinished(WheelView wheel) {
				mSelectMonth = mMonthWheelView.getCurrentItem() + 1;
				calendar.set(mSelectYear, mSelectMonth - 1, 1);
				int maxday = calendar
						.getActualMaximum(Calendar.DAY_OF_MONTH);
				mDayWheelView.setAdapter(new NumericWheelAdapter(1, maxday));
				mDayWheelView.setCyclic(true);
				if (mSelectDay > maxday) {
					mSelectDay = 1;
				}
				mDayWheelView.setCurrentItem(mSelectDay - 1);
				mDate.setText(String.format("%d-%02d-%02d", mSelectYear,
						mSelectMonth, mSelectDay));
			}
		});
	}

	private void setDaySelectListener() {
		mDayWheelView.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {

			}

			public void onScrollingFinished(WheelView wheel) {
				mSelectDay = mDayWheelView.getCurrentItem() + 1;
				mDate.setText(String.format("%d-%02d-%02d", mSelectYear,
						mSelectMonth, mSelectDay));
			}
		});
	}

	private void setNextButtonListener() {
		mNextButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String birthday = String.format("%d-%02d-%02d", mSelectYear,
						mSelectMonth, mSelectDay);
				mUserInfo.setUserBirthday(birthday);
				syncUserInfo(mUserInfo);
				
				// A "from" value of 1 means a single field is being edited, so saving closes the
				// screen instead of leading on.
				if (form == 1) {
					finish();
				} else {
					Intent intent = new Intent(BirthdayActivity.this,
							HeightActivity.class);
					// A negative request code means no result comes back, so this acts like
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

	private void addViewOfActivity() {

		form = getIntent().getIntExtra("from", 0);
		mNextButton = (TextView) findViewById(R.id.bt_next);

		if (form == 1) {
			mNextButton.setText(R.string.save);
		} else {
			mNextButton.setText(R.string.title_next);
		}
		mBackButton = (TextView) findViewById(R.id.bt_last);
		mDate = (TextView) findViewById(R.id.tx_date);
		mDate.setText(String.format("%d-%02d-%02d", mSelectYear, mSelectMonth,
				mSelectDay));

		mYearWheelView = (WheelView) findViewById(R.id.year_wheel);
		mYearWheelView.setAdapter(new NumericWheelAdapter(YEAR_START_ITEM,
				YEAR_END_ITEM));
		// The year index is the year minus 1900, so 1985 selects item 85.
		mYearWheelView.setCurrentItem(mSelectYear - YEAR_START_ITEM);

		mMonthWheelView = (WheelView) findViewById(R.id.month_wheel);
		mMonthWheelView.setAdapter(new NumericWheelAdapter(1, 12));
		mMonthWheelView.setCyclic(true);
		mMonthWheelView.setCurrentItem(mSelectMonth - 1);

		calendar.set(mSelectYear, mSelectMonth - 1, 1);
		int maxday = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		mDayWheelView = (WheelView) findViewById(R.id.day_wheel);
		mDayWheelView.setAdapter(new NumericWheelAdapter(1, maxday));
		mDayWheelView.setCyclic(true);
		mDayWheelView.setCurrentItem(mSelectDay - 1);
	}
}
