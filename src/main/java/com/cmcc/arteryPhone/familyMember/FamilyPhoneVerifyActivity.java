/*
 * Sends an SMS verification code to a family member's phone number, runs a 60-second countdown on
 * the resend button, and submits the typed code with the member to addFamily when the done button
 * is pressed. The member info comes from the launching intent. The service utility reports back
 * through the overridden callbacks. Each callback posts its UI work to mHandler, dismisses the
 * progress dialog if there is one, and then either shows an error dialog or returns the member
 * with its new id as the activity result. The countdown ticks and the posted callbacks share
 * mHandler, and message what = 1 is the only message it acts on.
 */
package com.cmcc.arteryPhone.familyMember;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
import com.cmcc.arteryPhone.signIn.ServiceActivityBase;
import com.cmcc.phone.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FamilyPhoneVerifyActivity extends ServiceActivityBase{	
	public  static final int 	RES_CODE_VERIFY             = 1102;
	 public static final String INTENT_PHONENUB_KEY = "intent_phone_key";
	public static final String INTENT_USER_PASSWORD_KEY = "intent_user_password_key";
	/**
	 * Seconds left in the resend countdown; the field starts at 60 for the first countdown and is
	 * set back to 60 on every resend click.
	 */
	private int 				TimeReclen					= 60;
	private Context             mContext                    = null;
	private Button              mSendSmsBtn                 = null;
	private String              mPhoneNum                   = null;
	private ArteryProgressbarDialog mProgressDialog         = null;
	private FamilyMemberInfo mMemberInfo;
	/**
	 * The default Handler constructor binds to the looper of the thread that creates the activity,
	 * so both the countdown ticks and the posted callback Runnables run on that thread.
	 */
	private final Handler       mHandler                    = new Handler(){
		@Override
		public void handleMessage(Message msg){
			
			switch(msg.what){
			case 1:
				// The count is decremented before it is shown, so a countdown from 60 first
				// displays 59 and re-enables the button on the sixtieth tick, when the count
				// reaches 0.
				TimeReclen--;
				if(TimeReclen > 0){
					//Time Count
					mSendSmsBtn.setText(TimeReclen + mContext.getString( R.string.user_register_button_count));
					// Each tick schedules the next one a second later, so the countdown continues
					// only while TimeReclen stays above zero.
					Message msg0 = new Message();
					msg0.what = 1;
					mHandler.sendMessageDelayed(msg0, 1* 1000);
				}else{
					//to set button again
					mSendSmsBtn.setText(mContext.getString(R.string.user_register_send_sms_msg));
					mSendSmsBtn.setEnabled(true);
							
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_phone_msg_over_layout);
		mContext          = this;
		
        if (mSocialService == null) {
			mSocialService = new PhoneServiceUtility(this);
		}
		
        TextView head_title = (TextView) findViewById(R.id.send_sms_msg_title);
        head_title.setText(R.string.user_family_phone_add_title);
		mSocialService.setCallback(FamilyPhoneVerifyActivity.this);
        String mTitle      = mContext.getString( R.string.user_register_send_sms_title);
        // The caller must pass a FamilyMemberInfo under this key; without it, reading mLoginAcnt
        // on the next line throws.
        mMemberInfo=(FamilyMemberInfo) getIntent().getSerializableExtra("intent_key_member");
        mPhoneNum =mMemberInfo.mLoginAcnt;
        TextView phone_title = (TextView) findViewById(R.id.sendsms_phone_title);
        phone_title.setText(mTitle + mPhoneNum);
    	addViewOfActivity();
    	
    	//Default to send sms and update button time status
        ((PhoneServiceUtility) mSocialService).sendPhoneCode(mPhoneNum);
        mSendSmsBtn.setEnabled(false);
        
        // The done button stays disabled until the text watcher below sees an edit to the code
        // field.
        findViewById(R.id.user_register_button).setEnabled(false);
        Message msg = new Message();
        msg.what    = 1;
        mHandler.sendMessageDelayed(msg, 1 * 1000);
		
	}
	private  void  addViewOfActivity(){
		mSendSmsBtn       = (Button)findViewById(R.id.user_send_sms_button);
        mSendSmsBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((PhoneServiceUtility) mSocialService).sendPhoneCode(mPhoneNum);
				mSendSmsBtn.setEnabled(false);
				// The count is restored before the first tick is queued, because the previous
				// countdown left it at 0.
				TimeReclen  = 60;
				Message msg = new Message();
		        msg.what    = 1;
		        mHandler.sendMessageDelayed(msg, 1 * 1000);
			}
        });
        
        ((Button)findViewById( R.id.user_register_button)).setText(R.string.user_family_phone_add_done_button);
        findViewById( R.id.user_register_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mProgressDialog = new ArteryProgressbarDialog(FamilyPhoneVerifyActivity.this);
				mProgressDialog.setMessage(getString(R.string.generic_msg_processing_now));
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				// The code is passed to addFamily as typed; it is not checked for length or
				// content here.
				String mVerifyCode = ((EditText)findViewById(R.id.register_sms_id_edit)).getText().toString();
				((PhoneServiceUtility) mSocialService).addFamily(mMemberInfo, mVerifyCode);
			}
		});
        
        ((EditText)findViewById(R.id.register_sms_id_edit)).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit enables the button, including one that clears the field, and nothing
				// disables it again.
				findViewById( R.id.user_register_button).setEnabled(true);
			}
		});
        
	}
	
    @Override
    public  void  onSendPhoneCode(){
    	// mProgressDialog may still be null here, because it is only created when the done button
    	// is clicked.
    	mHandler.post(new Runnable() {
   		 	@Override
			public void run(){
   		 		if(mProgressDialog != null){
   		 			mProgressDialog.dismiss();
   		 		}
			}
		});
    }
    
    @Override
    public void onSendPhoneCodeFailed(final Exception mError){
    	// Returns without posting anything once the activity is finishing, so no dialog is shown
    	// on a closing screen.
    	if(isFinishing()){
    		return ;
    	}
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				String mErrTitle = getString(R.string.error_user_regist_title);
				String mErrMsg   = new String();
				// A null or empty exception message falls back to a generic internal-error text.
				if(mError.getMessage() == null || "".equals(mError.getMessage())){
					mErrMsg      = getString(R.string.error_internal_msg);
				}else{
					mErrMsg      = mError.getMessage().toString();
				}
				showErrorDialog(mErrTitle, mErrMsg, FamilyPhoneVerifyActivity.this);
			}
		});
    }
    @Override
	public void onExceptionFailed(int errMsgId)
	{
		if(isFinishing()){
			return ;
		}
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				String mErrTitle = getString(R.string.error_internal_title);
				String mErrMsg   = getString(R.string.error_internal_msg);
				showErrorDialog(mErrTitle, mErrMsg, FamilyPhoneVerifyActivity.this);
			}
		});

	}
	@Override
	public void onAddFamilyMember(final JSONObject result) {
		if(isFinishing()){
    		return ;
    	}
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				try {
					// A malformed result is routed to the failure callback, which posts its own
					// error dialog; the return skips setting a result.
					String userId = getUserID(result);
					mMemberInfo.memberId=userId;
				} catch (JSONException e1) {
					onAddFamilyMemberFailed(e1);
					return;
				}
				// The launching intent is reused as the result, so the caller reads the updated
				// member, now carrying memberId, under the same key it sent.
				Intent intent=getIntent();
				Bundle bundle=new Bundle();
				bundle.putSerializable("intent_key_member", mMemberInfo);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();

			}
		});
	}
	/**
	 * The "obj" field holds JSON encoded as a string, so it is parsed a second time; for example,
	 * {"obj":"{\"id\":\"42\"}"} yields "42". A missing key or bad JSON throws JSONException.
	 */
	public String getUserID(JSONObject reJson) throws JSONException {
		String objstring = reJson.getString("obj");
		JSONObject reJsonV = new JSONObject(objstring);
		String userid = reJsonV.getString("id");
		return userid;
		
	}
	@Override
	public void onAddFamilyMemberFailed(final Exception e) {
		if (isFinishing()) {
			return;
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				String mErrTitle = getString(R.string.error_user_family_add_dialog_title);
				String mErrMsg = new String();
				// Unlike the SMS failure path, only a null exception or a null message falls back
				// to the generic text; an empty message is shown as it is.
				if (e == null || e.getMessage() == null) {
					mErrMsg = getString(R.string.error_intent_msg);
				} else {
					mErrMsg = e.getMessage();
				}

				showErrorDialog(mErrTitle, mErrMsg, FamilyPhoneVerifyActivity.this);
			}

		});

	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This drops pending countdown ticks so they stop updating the button after the activity
		// is destroyed; Runnables already posted are not removed.
		mHandler.removeMessages(1);
	}
}
