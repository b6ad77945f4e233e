/*
 * Lets the user pick a body weight on a ruler wheel, echoing the value in a label while scrolling
 * and writing it to mUserInfo when scrolling stops. The from extra decides the flow. With 1, the
 * button reads save and it just syncs and closes. Otherwise it syncs, shows a non-cancelable
 * progress dialog and asks PhoneServiceUtility to upload the full user info. The service answers
 * through onFullUserInfo or onFullUserInfoFailed; each posts to the handler, dismisses the dialog
 * and opens StandbyActivity, and the failure path first shows a toast and clears stored base info.
 */
package com.cmcc.arteryPhone.userInfoManage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.StandbyActivity;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
import com.cmcc.arteryPhone.wheel.widget.RulerWheel;
import com.cmcc.phone.R;

public class WeightActivity extends UserInfoActivityBase {

	public static final String TAG = "UserInfoWeightSelectActivity";
	private static final int WEIGHT_START_ITEM = 10;
	private static final int WEIGHT_END_ITEM = 300;
	private static final int DEFAULT_WEIGHT_ITEM = 56;

	private TextView mBackButton = null;
	private TextView mNextButton = null;
	private TextView mWeight = null;
	private RulerWheel mWeightWheelView = null;
	private String INTENT_KEY = "intent_from_key";

	/**
	 * 1 selects the save-and-close flow; any other value, including the default 0 when the extra
	 * is missing, selects the upload flow.
	 */
	private int form;

	private ArteryProgressbarDialog mProgressDialog;

	private PhoneServiceUtility mService = new PhoneServiceUtility();
	public Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.weight_layout);

		addViewOfActivity();
		setWeightSelectListener();
		setNextButtonListener();
		setBackButtonListener();
	}

	private void setNextButtonListener() {
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wheel is read again here instead of relying on onScrollingFinished, so a tap
				// without any scrolling still saves the value shown.
				int currentWeight = mWeightWheelView.getValue();
				mUserInfo.setUserWeight(currentWeight);

				syncUserInfo(mUserInfo);
				if (form == 1) {
					finish();
				} else {
					mProgressDialog = new ArteryProgressbarDialog(WeightActivity.this);
					mProgressDialog.setMessage(getString(R.string.generic_msg_processing_now));
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
					final String currentName = mUserInfo.getCurrentUserName(WeightActivity.this);
					// A new service built with this activity replaces the instance made with no
					// arguments, and this activity is registered as its callback so the results
					// below arrive here.
					mService = new PhoneServiceUtility(WeightActivity.this);
					mService.setCallback(WeightActivity.this);
					mService.fullUserInfo(mUserInfo.getUserId(), currentName);
				}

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

	private void setWeightSelectListener() {
		mWeightWheelView.setScrollingListener(new RulerWheel.OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(RulerWheel wheel) {
			}

			@Override
			public void onScrollingFinished(RulerWheel wheel) {
				int currentWeight = mWeightWheelView.getValue();
				mUserInfo.setUserWeight(currentWeight);
			}

			@Override
			public void onChanged(RulerWheel wheel, int oldValue, int newValue) {
				// Only the label changes here; mUserInfo is updated when scrolling finishes or
				// when the button is pressed.
				mWeight.setText("" + newValue);
			}
		});
	}

	private void addViewOfActivity() {
		form = this.getIntent().getIntExtra("from", 0);
		mNextButton = (TextView) findViewById(R.id.bt_finish);
		if (form == 1)
			mNextButton.setText(R.string.save);
		else
			mNextButton.setText(R.string.title_finish);
		mBackButton = (TextView) findViewById(R.id.bt_last);
		mWeight = (TextView) findViewById(R.id.tx_weight);

		// mUserInfo must be non-null here; the same stored weight seeds both the label and the
		// wheel position.
		int weight = mUserInfo.getUserWeight();
		mWeight.setText("" + weight);

		mWeightWheelView = (RulerWheel) findViewById(R.id.weight_wheel);

		mWeightWheelView.setValue(weight, 200);
	}

	@Override
	public void onFullUserInfo() {
		// The finishing check runs on the calling thread before posting, so no dialog or
		// navigation work is queued for an activity that is closing.
		if (!isFinishing()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					Intent intent = new Intent(WeightActivity.this, StandbyActivity.class);
					intent.putExtra(INTENT_KEY, TAG);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onFullUserInfoFailed(Exception exception) {
		if (!isFinishing()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					Toast.makeText(WeightActivity.this, R.string.user_info_trans_faild_title, Toast.LENGTH_SHORT).show();
					// Clears the current user's stored base info, then moves to StandbyActivity
					// with the same extra as the success path.
					mUserInfo.clearUserBaseInfo(WeightActivity.this, mUserInfo.getCurrentUserName(WeightActivity.this));
					Intent intent = new Intent(WeightActivity.this, StandbyActivity.class);
					intent.putExtra(INTENT_KEY, TAG);
					startActivity(intent);
				}
			});
		}
	}
}
