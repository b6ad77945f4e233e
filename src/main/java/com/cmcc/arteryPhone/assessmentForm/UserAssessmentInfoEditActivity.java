/*
 * Screen where the user fills in the work and health form and uploads it, or skips it; both paths
 * move on to OverworkFromActivity. onCreate registers this activity as the service callback,
 * builds the custom action bar with its skip button, wires the OK button and keeps the form
 * fragment from the layout. OK collects the answers from the fragment, starts the upload and
 * blocks the screen with a progress dialog. The save callbacks close that dialog on the main
 * thread and then show the outcome. The skip path and a successful upload both set the same shared
 * preference flag.
 */
package com.cmcc.arteryPhone.assessmentForm;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.arteryPhone.FragmentActivityBase;
import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.generic.service.SocialServiceCallbackIfc;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
import com.cmcc.arteryPhone.generic.ui.DialogFactory;
import com.cmcc.phone.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * User input the information of health.
 *
 *
 */
public class UserAssessmentInfoEditActivity extends FragmentActivityBase
	implements SocialServiceCallbackIfc {
	public UserAssessmentInfo mAssessmentInfo = new UserAssessmentInfo();
	private ActionBar mActionbar = null;
	private PhoneServiceUtility mPhoneService = null;
	private UserAssessmentInfoFragment mFragment = null;
	private ArteryProgressbarDialog mProgressDialog = null ;

	List<Capabilities> mDefaultCaps = new ArrayList<Capabilities>();
	

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted by the
	 * save callbacks run where UI calls are allowed.
	 */
	private Handler mHandler= new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActionbar = this.getActionBar();

		// Registering this activity before any request means save results arrive at
		// onSaveGllbUserInfo and onSaveGllbUserInfoFailed.
		mPhoneService = new PhoneServiceUtility(this);
		mPhoneService.setCallback(this);

		// The custom display option must be set for the custom view below to be shown in place of
		// the standard title.
		mActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		setContentView(R.layout.assessment_info_edit_layout);
		mActionbar.setCustomView(R.layout.family_add_actionbar);
		// Both setup calls look up views, so they must come after the content view and the custom
		// action bar view are set.
		setButtonListener();
		initActionBar();
		// The fragment is inflated from the content layout, so it can only be found after
		// setContentView; the OK button depends on it.
		mFragment = (UserAssessmentInfoFragment)getFragmentManager().findFragmentById(R.id.user_assessment_info_fragment);
	}
	
	/** The layout's fragment is a platform one: let the platform inflate it, not support-v4 r7. */
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return "fragment".equals(name) ? null : super.onCreateView(name, context, attrs);
	}

	private void initActionBar() {
		View v = mActionbar.getCustomView();

		TextView title = (TextView)v.findViewById(R.id.family_add_title);
		title.setText(R.string.overwork_user_base_info);

		// The shared action bar layout's add button is relabelled here as a skip button.
		TextView skip = (TextView)v.findViewById(R.id.family_action_add_button);
		skip.setText(R.string.overwork_layout_actionbar_skip_button);

		v.findViewById(R.id.family_action_add_button).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
                // Skipping sets the same flag as a successful upload. It then opens
                // OverworkFromActivity and finishes this screen, so back does not return here.
                SharedPreferences pre  = getSharedPreferences("OverworkFromActivityshared_key",Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pre.edit();
                edit.putBoolean("OverworkFromActivityshowed_activity", true);
                edit.commit();

				Intent intent = new Intent(UserAssessmentInfoEditActivity.this, OverworkFromActivity.class);
				startActivity(intent);
				UserAssessmentInfoEditActivity.this.finish();
				
			}
		});
		
	}
	
	private void setButtonListener() {
		findViewById(R.id.user_info_edit_ok_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fragment copies the row summaries into the caps before they are sent.
				List<Capabilities> caps = mFragment.syncCapabilities();
				mPhoneService.saveGllbUserInfo(caps, UserAssessmentInfoEditActivity.this);
				mProgressDialog= new ArteryProgressbarDialog(UserAssessmentInfoEditActivity.this);
				mProgressDialog.setMessage(getString(R.string.generic_msg_processing_now));
				// The user cannot dismiss the dialog; only the save callbacks close it.
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// ////////////////////////////////////////////////
	// Override SocialServiceCallbackIfc

	@Override
	public void onLogin(Object user) {
	}

	@Override
	public void onLoginFailed(Exception ex) {
	}

	@Override
	public void onLogout() {
	}

	@Override
	public void onLogoutFailed(Exception ex) {
	}

	@Override
	public void onCheckAcnt(Boolean flag, String phoneNum) {
	}

	@Override
	public void onCheckAcntFailed(Exception ex) {
	}

	@Override
	public void onCheckEmail(Boolean flag, String eMailAddr) {
	}

	@Override
	public void onCheckEmailFailed(Exception ex) {
	}

	@Override
	public void onCheckPhonel(Boolean flag, String phoneNum) {
	}

	@Override
	public void onCheckPhonelFailed(Exception ex) {
	}

	@Override
	public void onUserRegist(Object account) {
	}

	@Override
	public void onUserRegistFailed(Exception e) {
	}

	@Override
	public void onGetAccountInfo(Object accountInfo) {
	}

	@Override
	public void onGetAccountInfoFailed(Exception e) {
	}

	@Override
	public void onExceptionFailed(int resultCode) {
	}

	@Override
	public void onFullUserInfo() {
	}

	@Override
	public void onFullUserInfoFailed(Exception e) {
	}

	@Override
	public void onFileUploadFailed(Exception e) {
	}

	@Override
	public void onFileUpload(String result) {
	}

	/**
	 * Of all the interface callbacks, only this one and onSaveGllbUserInfoFailed have bodies.
	 * Nothing happens once the activity is finishing; otherwise the work is posted to mHandler so
	 * it runs on the main thread.
	 */
	@Override
	public void onSaveGllbUserInfo() {
		if (!isFinishing()) {
			mHandler.post(new Runnable(){
				public void run() {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}

					SharedPreferences pre  = getSharedPreferences("OverworkFromActivityshared_key",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pre.edit();
					editor.putBoolean("OverworkFromActivityshowed_activity", true);
					editor.commit();

					Toast.makeText(UserAssessmentInfoEditActivity.this, "用户信息上传成功！", Toast.LENGTH_SHORT).show();
					// Unlike the skip button, this path does not call finish, so the form stays
					// below OverworkFromActivity.
					Intent intent = new Intent();
					intent.setClass(UserAssessmentInfoEditActivity.this, OverworkFromActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onSaveGllbUserInfoFailed(final Exception e) {
		if (!isFinishing()) {
			mHandler.post(new Runnable(){
				public void run() {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					String title = getString(R.string.error_userinfo_save_title); 
					String msg = new String();
					// The exception's own message is shown when there is one. A null exception or
					// a null message falls back to the generic resource text.
					if (e != null && e.getMessage() != null){
						msg = e.getMessage();
					} else {
						msg = getString(R.string.error_userinfo_save_msg);  
					}
					DialogFactory.createNoListenerDialog(UserAssessmentInfoEditActivity.this, title, msg).create().show();
				}
			});
		}
	}

	@Override
	public void onSaveUserGllbAnswer() {

	}

	@Override
	public void onSaveUserGllbAnswerFailed(Exception e) {

	}

	@Override
	public void onSendPhoneCode() {
		
	}

	@Override
	public void onSendPhoneCodeFailed(Exception e) {
		
	}

	@Override
	public void onAddFamilyMember(JSONObject wrapper) {

	}

	@Override
	public void onAddFamilyMemberFailed(Exception e) {

	}

	@Override
	public void onGetFamilys(JSONArray families) {
		
	}

	@Override
	public void onGetFamilysFailed(Exception e) {
		
	}

	@Override
	public void onRelieveOneFamily() {
		
	}

	@Override
	public void onRelieveOneFamilyFailed(Exception e) {
		
	}

	@Override
	public void onUpdateFamilyCall() {
		
	}

	@Override
	public void onUpdateFamilyCallFailed(Exception e) {
		
	}
	
	@Override
	public void onActivateEquipment(JSONObject root) {
		
	}

	@Override
	public void onActivateEquipmentFailed(Exception e) {
		
	}

	@Override
	public void onGetActivatedEquipment(JSONArray resultList) {
		
	}

	@Override
	public void onGetActivatedEquipmentFailed(Exception e) {
		
	}

	@Override
	public void onResetPassword(JSONObject root) {
	
	}

	@Override
	public void onResetPasswordFailed(Exception e) {
	
	}

	@Override
	public void onGetDetectDatas(JSONArray resultList) {
	
	}

	@Override
	public void onGetDetectDatasFailed(Exception e) {
	
	}

	@Override
	public void onGetDetectStatistics(JSONObject reportObj) {

	}

	@Override
	public void onGetDetectStatisticsFailed(Exception e) {

	}

	@Override
	public void onGetWeekReport(JSONObject reportObj) {
		
	}

	@Override
	public void onGetWeekReportFailed(Exception e) {
		
	}
	
	@Override
	public void onGetUserInfo(JSONObject accountInfo) {
		
	}

	@Override
	public void onGetUserInfoFailed(Exception e) {
		
		
	}
	
}
