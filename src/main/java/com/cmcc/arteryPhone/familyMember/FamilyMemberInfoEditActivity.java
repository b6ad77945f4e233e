/*
 * Shows one family member's avatar, nickname and account, and lets the user rename the member,
 * remove the member, or switch the signed-in account to that member. The member comes serialized
 * in the launching intent. Each button sends a request through PhoneServiceUtility and shows a
 * progress dialog that cannot be cancelled. The results come back through the overridden callback
 * methods, and each one posts its view work to mHandler. A switch chains several steps: login,
 * then clearing the old session and cached user data, saving the member's data, fetching activated
 * devices, storing their codes in SharedPreferences, and opening the standby screen. A removal
 * returns the member to the caller with FamilyListActivity.RESULT_RELIEVE.
 */
package com.cmcc.arteryPhone.familyMember;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.arteryPhone.ArteyApp;
import com.cmcc.arteryPhone.PushUserInfoJsonTool;
import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.StandbyActivity;
import com.cmcc.arteryPhone.generic.ArFolder;
import com.cmcc.arteryPhone.generic.CheckEmailAndPhone;
import com.cmcc.arteryPhone.generic.ui.ArteryAlertDialogBuilder;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
import com.cmcc.arteryPhone.generic.ui.DialogFactory;
import com.cmcc.arteryPhone.signIn.ServiceActivityBase;
import com.cmcc.arteryPhone.signIn.UserVerifySession;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyMemberInfoEditActivity extends ServiceActivityBase {

	/**
	 * Created along with the activity, so it is bound to the thread that builds it; every result
	 * callback below posts its dialog and view changes through it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Read from the intent in onCreate. Its nickname is overwritten on save, and its account and
	 * password drive the account switch.
	 */
	private FamilyMemberInfo memberInfo;
	private PhoneServiceUtility mSocialServer;
	/**
	 * A new dialog replaces this one on every request; each callback dismisses whichever dialog is
	 * current.
	 */
	private ArteryProgressbarDialog mProgressDialog;
	private Context mContext;

	private TextView mTopButton;
	private ImageView mHeadImage;
	private EditText mNiceName;
	private TextView mAccount;
	private TextView mSwitchButton;
	private TextView mRelieveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.family_member_info_edit_layout);
		mContext = this;
		Intent intent = getIntent();
		// The caller must put the member under this key, because addActivityView reads its fields
		// directly.
		memberInfo = (FamilyMemberInfo) intent.getSerializableExtra("fmtag_member_info_key");
		mSocialServer = new PhoneServiceUtility(this);
		// Registers this activity so that the onX overrides below receive the results of the
		// requests started here.
		mSocialServer.setCallback(this);
		addActivityView();
		initActionBar();
	}

	private void initActionBar() {

		ActionBar ab = getActionBar();

		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.family_add_actionbar, null);

		final String editTitle = getString(R.string.user_family_edit_button_text);
		final String doneTitle = getString(R.string.user_family_done_button_text);

		TextView title = (TextView) v.findViewById(R.id.family_add_title);
		title.setText(R.string.user_family_list_title);
		mTopButton = (TextView) v.findViewById(R.id.family_action_add_button);
		mTopButton.setText(editTitle);

		v.findViewById(R.id.family_action_add_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView editButton = (TextView) v;
				// The button's label serves as its state. "Edit" unlocks the nickname field and
				// switches the label to "done"; "done" sends the update. Only onUpdateFamilyCall
				// sets the label back, so after a failed update the field stays editable and a
				// second tap sends it again.
				if (editTitle.equals(editButton.getText())) {
					editButton.setText(doneTitle);
					mNiceName.setEnabled(true);
				} else if (doneTitle.equals(editButton.getText())) {
					String nickname = mNiceName.getText().toString();
					// The new nickname is written into memberInfo before the request is sent, so
					// the object holds it whatever the server answers.
					memberInfo.mNickname = nickname;
					mSocialServer.updFamilyCall(memberInfo);
					mProgressDialog = new ArteryProgressbarDialog(FamilyMemberInfoEditActivity.this);
					mProgressDialog.setMessage(getString(R.string.generic_msg_processing_now));
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
				}
			}
		});

		ab.setCustomView(v);
	}

	private void addActivityView() {
		mHeadImage = (ImageView) findViewById(R.id.member_head_icon_button);
		// With no stored path the image view keeps its layout default; setHeadIconDrawable also
		// skips paths that do not point to a regular file.
		if (memberInfo.mHeaderIconPath != null) {
			setHeadIconDrawable(memberInfo.mHeaderIconPath);
		}

		mNiceName = (EditText) findViewById(R.id.member_name_edit);
		mNiceName.setText(memberInfo.mNickname);
		// Stays read-only until the action bar button is switched to "done".
		mNiceName.setEnabled(false);

		TextView acntLable = (TextView) findViewById(R.id.user_account_title);
		acntLable.setText(R.string.user_family_phone_add_hite);

		// The default member cannot be removed. INVISIBLE hides the remove row but keeps its space
		// in the layout.
		if (memberInfo.mIsDefaultMember) {
			findViewById(R.id.relieve_member_layout).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.relieve_member_layout).setVisibility(View.VISIBLE);
		}

		mAccount = (TextView) findViewById(R.id.user_account_content);
		mAccount.setText(memberInfo.mLoginAcnt);

		mSwitchButton = (TextView) findViewById(R.id.user_switch_button);
		mSwitchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// A switch needs both the account and the stored password; if either is missing
				// the click does nothing and no dialog appears.
				if (memberInfo != null && memberInfo.mLoginAcnt != null && memberInfo.mLoginPassword != null) {
					String password = memberInfo.mLoginPassword;
					mSocialServer.login(memberInfo.mLoginAcnt, password);
					mProgressDialog = new ArteryProgressbarDialog(FamilyMemberInfoEditActivity.this);
					mProgressDialog.setMessage(getString(R.string.generic_msg_processing_now));
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
				}

			}
		});

		mRelieveButton = (TextView) findViewById(R.id.user_relieve_member_button);
		mRelieveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int memberId = Integer.valueOf(memberInfo.memberId);
				mSocialServer.relieveOneFamily(memberId);
				mProgressDialog = new ArteryProgressbarDialog(FamilyMemberInfoEditActivity.this);
				mProgressDialog.setMessage(getString(R.string.generic_msg_processing_now));
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		});

	}
	
	private void setHeadIconDrawable(String iconPath) {
		File headStoreFile = new File(iconPath);
		if (headStoreFile.exists() && !headStoreFile.isDirectory()) {
			// decodeFile returns null for a file it cannot decode, which leaves the view with no
			// image.
			Bitmap bitmap = BitmapFactory.decodeFile(iconPath, null);
			mHeadImage.setImageBitmap(bitmap);
		}
	}
	
	
	
	/**
	 * Only a JSONObject result is saved as the new user; any other result still goes on to the
	 * device fetch. If parsing fails, the error goes to onLoginFailed and the chain stops. The
	 * progress dialog stays up through the device request and is dismissed in its callbacks.
	 */
	@Override
	public void onLogin(Object result) {

		if (!FamilyMemberInfoEditActivity.this.isFinishing()) {

			if (result instanceof JSONObject) {
				try {
					initUserInfoAndSession((JSONObject) result);
				} catch (JSONException e) {
					onLoginFailed(e);
					return;
				}
			}

			// Posting means getActivatedEquipment is started from the handler's thread rather than
			// the thread that delivered the login result.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mSocialServer.getActivatedEquipment();
				}
			});

		}
	}
	
	/**
	 * The order matters: the old session and cached user info are cleared before the new member's
	 * data is written, so no values from the previous account survive the switch. Only then are
	 * the other activities popped, leaving this one to open the standby screen.
	 */
	private void initUserInfoAndSession(JSONObject serviceJson) throws JSONException {

		//1. clear session information.
		UserVerifySession sessionLocal = UserVerifySession.create();
		sessionLocal.sessionClean(this);

		//2. clear cache userinfo.
		UserInfoStore userinfo = UserInfoStore.getInstance();
		userinfo.clearUserInfo(this);

		ArFolder.deleteApkFilesFolder();
		ArFolder.deleteDataSaveFolder();

		//3. store user information record and store session information 
		saveServiceUserInfo(serviceJson, userinfo);

		ArteyApp myApp = (ArteyApp) getApplication();
		//save user information, clean all activity on the task.
		myApp.getActivityManager().popAllActiivtyExcepOne(getClass());
	}
	
	/**
	 * Reads id, cmcc_uid, birthdayStr, deseaseStr and exerciseStr. A missing key throws
	 * JSONException, which onLogin turns into onLoginFailed, but by that point the old session has
	 * already been cleared.
	 */
	private void saveServiceUserInfo(JSONObject serviceJson, UserInfoStore mUserInfo)
			throws JSONException {

		if (serviceJson != null) {
			if (mUserInfo == null) {
				mUserInfo = UserInfoStore.getInstance();
			}

			//4. save user information record and save session information 
			String loginID = serviceJson.getString("id");
			String loginAct = memberInfo.mLoginAcnt;
			mUserInfo.setCurrentUserName(this, loginAct);
			mUserInfo.setUserId(Integer.valueOf(loginID));
			String cmccID = serviceJson.getString("cmcc_uid");
			mUserInfo.setCmccID(cmccID);

			UserVerifySession userSessionInfo = UserVerifySession.create();
			// The login key follows the form of the account: a phone-number match stores it as the
			// phone, an email match as the email, and anything else as the account name.
			if (CheckEmailAndPhone.isCH_twCellPhone(loginAct) || CheckEmailAndPhone.isCH_znCellphone(loginAct)) {
				userSessionInfo.setUserLoginKey("user.phone");
				mUserInfo.setUserPhonel(loginAct);
			} else if (CheckEmailAndPhone.isEmailphone(loginAct)) {
				userSessionInfo.setUserLoginKey("user.email");
				mUserInfo.setUserEmail(loginAct);
			} else {
				userSessionInfo.setUserLoginKey("user.nickName");
				mUserInfo.setUserAcnt(loginAct);
			}

			mUserInfo.setUserLoginSucceed(this, true);

			long nNowTime = System.currentTimeMillis();
			userSessionInfo.setServiceLoginTime(nNowTime, this);
			String loginPwd = memberInfo.mLoginPassword;
			userSessionInfo.setUserLoginName(loginAct);
			userSessionInfo.setUserLoginPwd(loginPwd);
			userSessionInfo.sessionStore(this);

			// Overwrites the account value with the member's nickname. This runs after the branch
			// above, so in the account-name case the login account set there is replaced.
			mUserInfo.setUserAcnt(memberInfo.mNickname);
			mUserInfo.setUserBirthday(serviceJson.getString("birthdayStr"));
			mUserInfo.setUserDiseaseHistory(serviceJson.getString("deseaseStr"));
			mUserInfo.setUserSportCusstom(serviceJson.getString("exerciseStr"));
			mUserInfo.setIsDefaultMember(memberInfo.mIsDefaultMember);
			// Saves the profile in the "admin_info_pref" store, keyed by the login account.
			mUserInfo.infoStore(this, "admin_info_pref", loginAct);

			//5. push user record.
			PushUserInfoJsonTool.pushUserInfoJson(serviceJson, mUserInfo, userSessionInfo, this);
		}
	}
	
	private void intentToStandyActivity() {

		//Jump to the standby page. 
		Intent intent = new Intent(FamilyMemberInfoEditActivity.this, StandbyActivity.class);
		// With CLEAR_TOP, an existing StandbyActivity in the task is brought forward and the
		// activities above it are closed. This screen then finishes itself.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		FamilyMemberInfoEditActivity.this.finish();

	}

	@Override
	public void onLoginFailed(final Exception error) {

		if (!FamilyMemberInfoEditActivity.this.isFinishing()) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {

					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}

					// The factory dialog for the error takes precedence. Only when it returns null
					// does the code fall back to a dialog showing the exception message, or the
					// default text if there is no message.
					ArteryAlertDialogBuilder dlgErr = DialogFactory.createIntentNormalDialog(FamilyMemberInfoEditActivity.this,error);
					if (dlgErr != null) {
						dlgErr.create().show();
						return;
					}

					String title = mContext.getString(R.string.error_switch_family_member_title);
					
					if (error != null && error.getMessage() != null) {
						DialogFactory.createNoListenerDialog(FamilyMemberInfoEditActivity.this, title, error.getMessage()).create().show();
					}
					else {
						String msg = mContext.getString(R.string.error_switch_family_member_msg);
						DialogFactory.createNoListenerDialog(FamilyMemberInfoEditActivity.this, title, msg).create().show();
					}
				}
			});
		}
	}

	@Override
	public void onUpdateFamilyCall() {
		if (!FamilyMemberInfoEditActivity.this.isFinishing()) {
			mHandler.post(new Runnable() {

			@Override
			public void run() {
				
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

				// After a successful save the button returns to "edit" and the field is locked
				// again, which resets the toggle in initActionBar.
				String editTitle = getString(R.string.user_family_edit_button_text);
				mTopButton.setText(editTitle);
				mNiceName.setEnabled(false);
			}
			});
		}
	}

	@Override
	public void onUpdateFamilyCallFailed(final Exception error) {

		if (!FamilyMemberInfoEditActivity.this.isFinishing()) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}

					String title = mContext.getString(R.string.error_update_family_call_title);
					if (error != null && error.getMessage() != null) {
						DialogFactory.createNoListenerDialog(FamilyMemberInfoEditActivity.this, title, error.getMessage()).create().show();
					} else {
						String msg = mContext.getString(R.string.error_update_family_call_msg);
						DialogFactory.createNoListenerDialog(FamilyMemberInfoEditActivity.this, title, msg).create().show();
					}
				}

			});
		}
	}

	@Override
	public void onRelieveOneFamily() {

		if (!FamilyMemberInfoEditActivity.this.isFinishing()) {

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}

					// Reuses the launching intent and adds the member under "intent_key_member",
					// so the caller gets back the same object it passed in along with
					// RESULT_RELIEVE.
					Intent intent = getIntent();
					Bundle bnd = new Bundle();
					bnd.putSerializable("intent_key_member", memberInfo);
					intent.putExtras(bnd);
					setResult(FamilyListActivity.RESULT_RELIEVE, intent);
					FamilyMemberInfoEditActivity.this.finish();
				}

			});

		}
	}

	@Override
	public void onRelieveOneFamilyFailed(final Exception error) {
		if (!FamilyMemberInfoEditActivity.this.isFinishing()) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}

					String title = mContext.getString(R.string.error_family_relieve_member_title);
					if (error != null && error.getMessage() != null) {
						DialogFactory.createNoListenerDialog(FamilyMemberInfoEditActivity.this, title, error.getMessage()).create().show();
					} else {
						String msg = mContext.getString(R.string.error_family_relieve_member_msg);
						DialogFactory.createNoListenerDialog(FamilyMemberInfoEditActivity.this, title, msg).create().show();
					}
				}

			});
		}
	}
	

	/**
	 * Writes the codes to the "tag.device.key" preferences as device.id0 up to device.id(n-1),
	 * plus device.size = n, and commits synchronously. For example, ["A","B"] gives device.id0=A,
	 * device.id1=B and device.size=2. Keys left from an earlier, longer list are not removed, and
	 * an empty list writes only device.size=0.
	 */
	public void sortDeviceID(List<String> DeviceID) {
		
		SharedPreferences	sp=getSharedPreferences("tag.device.key", Context.MODE_APPEND);	
	    SharedPreferences.Editor edit = sp.edit();	
	    int i=0;
	    for(;i<DeviceID.size();i++){		  
			String devices="device.id"+String.valueOf(i); 
			edit.putString(devices, DeviceID.get(i));
		}
	    String SpSize="device.size";
	    edit.putInt(SpSize, i);
	    edit.commit();
	}

	@Override
	public void onGetActivatedEquipment(final JSONArray result) {
		
		if (!FamilyMemberInfoEditActivity.this.isFinishing()) {
			mHandler.post(new Runnable() {

		      @Override
		      public void run() {
		       if (mProgressDialog != null) {
		        mProgressDialog.dismiss();
		       }
		       
		       // The array is turned into text and parsed again, and each element must have a
		       // "code" field. On a JSONException the loop stops after onGetAccountInfoFailed
		       // runs, but the codes gathered so far are still saved and the standby screen still
		       // opens.
		       String resultList = result.toString();
				List<String> activatedDeviceIDList=new ArrayList<String>();
			    try {
			    	JSONArray jsonList = new JSONArray(resultList);
			    	for (int i = 0; i < jsonList.length(); i++) {
						JSONObject jsonObjArr = jsonList.getJSONObject(i);
						String deviceID = jsonObjArr.getString("code");
						activatedDeviceIDList.add(deviceID);
						
					}
				   } catch (JSONException e) {
					   onGetAccountInfoFailed(e);
				   }

			        //将已激活设备编号列表保存到SharePreferences
	                 sortDeviceID(activatedDeviceIDList);
	                 intentToStandyActivity();		       
		     }
	    });
		}
	}

	/**
	 * A failed device fetch does not block the switch. The user still reaches the standby screen,
	 * and the stored device list is left as it was.
	 */
	@Override
	public void onGetActivatedEquipmentFailed(final Exception error) {

		if (!FamilyMemberInfoEditActivity.this.isFinishing()) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}

					intentToStandyActivity();
				}
			});
		}
		
	}
}
