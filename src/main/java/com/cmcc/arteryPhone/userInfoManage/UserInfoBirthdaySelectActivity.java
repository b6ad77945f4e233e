/*
 * Wizard step where the user picks a birth year on a wheel that runs from 1900 to 2200 and starts
 * at 1985. Next saves the chosen year as the birthday, persists the profile and opens the height
 * step, while Back simply finishes.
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

public class UserInfoBirthdaySelectActivity extends UserInfoActivityBase {
    private Button mBackButton = null;
    private Button mNextButton = null;
    private WheelView mYearWheelView = null;
    /**
     * Initial wheel position. The wheel index is the year minus YEAR_START_ITEM, so 1985 becomes
     * index 85.
     */
    private final static int DEFIAULT_YEAR_ITEM = 1985;
    private final static int YEAR_START_ITEM = 1900;
    private final static int YEAR_END_ITEM = 2200;
    /**
     * Holds a wheel index, not a year. It is updated when scrolling stops and read again on Next.
     */
    private int mSelectYear = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if content has
        // already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.userinfo_birthday_select_layout);

        // Runs before the listener setup, because those methods use the views found here.
        addViewOfActivity();
        setYearSelectListener();
        setNextButtonListener();
        setBackButtonListener();
    }

    private void setYearSelectListener() {
        mYearWheelView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                mSelectYear = mYearWheelView.getCurrentItem();
            }
        });
    }

    private void setNextButtonListener() {
        mNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the wheel directly, so the year is right even if no scroll ever finished.
                // An untouched wheel gives index 85, which becomes "1985".
                mSelectYear = mYearWheelView.getCurrentItem();
                String birthday = String.valueOf((mSelectYear + YEAR_START_ITEM));
                mUserInfo.setUserBirthday(birthday);
                // Persists the birthday before moving to the next step.
                syncUserInfo(mUserInfo);

                Intent intent = new Intent(UserInfoBirthdaySelectActivity.this,
                        UserInfoHeightSelectActivity.class);
                // RESULT_OK is -1, so no result comes back here; this acts like a plain
                // startActivity.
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

    private void addViewOfActivity() {
        mNextButton = (Button) findViewById(R.id.birthday_select_next_btn);
        mBackButton = (Button) findViewById(R.id.birthday_select_back_btn);

        mYearWheelView = (WheelView) findViewById(R.id.year_select_wheel_view);
        // Index 0 is YEAR_START_ITEM, which is why the Next handler adds YEAR_START_ITEM back to
        // the selected index.
        mYearWheelView.setAdapter(new NumericWheelAdapter(YEAR_START_ITEM,
                YEAR_END_ITEM));
        mYearWheelView.setLabel(getResources().getString(
                R.string.userinfo_year_unit));
        mYearWheelView.setCurrentItem(DEFIAULT_YEAR_ITEM - YEAR_START_ITEM);
    }
}
