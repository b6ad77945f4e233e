/*
 * Test screen that fetches user info from the phone service and prints the raw result. A button
 * click shows a non-cancelable progress dialog, creates a PhoneServiceUtility with this activity
 * as its callback and calls getUserInfo. The success and failure callbacks post to handler, which
 * dismisses the dialog and sends itself a message. handleMessage then writes the JSON text or the
 * error text into mResult.
 */
package com.cmcc.arteryPhone.userInfoManage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
import com.cmcc.phone.R;

import org.json.JSONObject;

public class Test1Activity extends UserInfoActivityBase{

	private TextView mBackButton = null;
	private PhoneServiceUtility mService;
	private ArteryProgressbarDialog mProgressDialog;
	private TextView mResult =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_layout);
		addViewOfActivity();
	}
	@Override
	public void onResume(){
		super.onResume();
	}


	private void addViewOfActivity() {
		mBackButton = (TextView) findViewById(R.id.bt_last);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Test1Activity.this.finish();
			}
		});
		mResult = (TextView) findViewById(R.id.test_result);
		Button getUserInfoButton = (Button)findViewById(R.id.getuserinfo);
		getUserInfoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mProgressDialog = new ArteryProgressbarDialog(Test1Activity.this);
				mProgressDialog.setMessage(getString(R.string.generic_msg_processing_now));
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				// A new service object is created on each click and replaces the previous
				// reference.
				mService = new PhoneServiceUtility(Test1Activity.this);
				mService.setCallback(Test1Activity.this);
				mService.getUserInfo();
			}
		});


	}
	@Override
	public void onGetUserInfo(final JSONObject result) {
		// Results that arrive while the activity is finishing are dropped, so the dialog and the
		// text view are not touched.
		if (!isFinishing()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					Message msg = new Message();
					// what 0 carries the JSONObject and what 1 carries a String; handleMessage
					// casts msg.obj according to these codes.
					msg.what = 0;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			});
		}
	}
	@Override
	public void onGetUserInfoFailed(final Exception e) {
		if (!isFinishing()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = e.toString();
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, the
	 * main thread, so its runnables and messages run there and may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				JSONObject result = (JSONObject) msg.obj;
				mResult.setText(result.toString());
				break;
			}
			case 1:{
				String error = (String) msg.obj;
				mResult.setText(error);

				break;
			}
			default:
				break;
			}
		}
	};


}
