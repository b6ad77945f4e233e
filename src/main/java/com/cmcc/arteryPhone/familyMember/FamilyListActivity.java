/*
 * Shows the signed-in user's family members in a list, with the user's own entry first, and lets
 * the user open an entry for editing or add a new one up to MAX_MEMBERS. onCreate first builds the
 * current member's entry. For the default member it then asks the phone service for the family,
 * and the answer arrives through onGetFamilys or onGetFamilysFailed, which post their UI work to
 * mHandler. Otherwise it reads a locally saved memberinfo.json. mInfoList is shared state: the
 * adapter holds the same list instance, and the add and edit results change it before notifying
 * the adapter. On removal and on destroy, the list minus the current member is written to one
 * memberinfo.json, and the current member alone to another.
 */
package com.cmcc.arteryPhone.familyMember;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.generic.ArFolder;
import com.cmcc.arteryPhone.generic.CheckEmailAndPhone;
import com.cmcc.arteryPhone.generic.JsonWriteUtility;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
import com.cmcc.arteryPhone.signIn.ServiceActivityBase;
import com.cmcc.arteryPhone.signIn.UserVerifySession;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyListActivity extends ServiceActivityBase {
	/**
	 * Upper bound on list entries, counting the user's own entry; it is checked before the add
	 * screen opens.
	 */
	public static final int MAX_MEMBERS = 4;
	public static final String INTENT_KEY_MEMBER = "intent_key_member";
	public static final String FMTAG_MEMBER_INFO_KEY = "fmtag_member_info_key";

	/**
	 * Result code from child screens meaning a member was removed; it is handled for both add and
	 * edit requests.
	 */
	public static final int RESULT_RELIEVE = 1002;

	public static final String TAG = "FamilyListActivity";
	/**
	 * Backing list for the list view, with the user's own entry at index 0 when it was resolved;
	 * the adapter shares this exact instance.
	 */
	private List<FamilyMemberInfo> mInfoList = new ArrayList<FamilyMemberInfo>();
	MemberListAdapter mMemberAdapter;
	private Context mContext;

	private PhoneServiceUtility mPhoneServer;
	private ArteryProgressbarDialog mProgressDialog;
	private UserInfoStore mUserInfo;
	/**
	 * Entry for the signed-in user: built from the session for the default member, otherwise read
	 * from the memberinfo.json in mExternalcmccFolder, and null when that file is absent or does
	 * not hold exactly one entry.
	 */
	private FamilyMemberInfo mCurrentMemberInfo;
	public final int RES_ADD_CODE = 101;
	public final int RES_EDIT_CODE = 102;
	/**
	 * Created with the activity on the main thread, so the service callbacks use it to post view
	 * updates there.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.user_family_listview);

		mContext = this;

		mPhoneServer = new PhoneServiceUtility(this);
		// Registers this activity to receive the onGetFamilys and onGetFamilysFailed callbacks.
		mPhoneServer.setCallback(this);
		try {
			addDefaultMemberInfo();
		} catch (NoSuchAlgorithmException e) {
			mCurrentMemberInfo = new FamilyMemberInfo();
		}

		mInfoList.clear();
		if (mCurrentMemberInfo != null) {
			mInfoList.add(mCurrentMemberInfo);
		}
		// Default member: fetch the family from the service behind a non-cancelable progress
		// dialog that the callbacks dismiss; otherwise load the saved list synchronously.
		if (mUserInfo.getIsDefaultMember()) {
			mPhoneServer.getFamily();
			mProgressDialog = new ArteryProgressbarDialog(this);
			mProgressDialog
					.setMessage(getString(R.string.generic_msg_processing_now));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		} else {
			List<FamilyMemberInfo> memberList = getFamilyMemberInfo();
			if (memberList != null) {
				mInfoList.addAll(memberList);
			}
		}

		addActivityView();
		initActionBar();
	}

	/**
	 * Loads the stored profile and login session into a new FamilyMemberInfo. It then picks
	 * mCurrentMemberInfo: the built entry if the user is the default member, else the entry saved
	 * in the shared file. It also sets mUserInfo, which onCreate reads right after. It returns the
	 * default-member flag, which the caller ignores.
	 */
	private boolean addDefaultMemberInfo() throws NoSuchAlgorithmException {
		UserInfoStore user = UserInfoStore.getInstance();
		String nowUser = user.getCurrentUserName(this);
		user = user.getUserInfo(this, "admin_info_pref",
				nowUser);
		mUserInfo = user;
		FamilyMemberInfo member = new FamilyMemberInfo();
		UserVerifySession s = UserVerifySession.create();
		s.sessionLoad(this);
		// The numeric user id becomes text, e.g. 42 becomes "42"; the edit-removal path matches
		// members by this string.
		member.memberId = Integer.toString(user.getUserId());
		member.mIsDefaultMember = true;
		member.mLoginAcnt = s.getUserLoginName();
		String pwd = s.getUserLoginPwd();
		member.mLoginPassword = pwd;
		member.mNickname = user.getUserAcnt();
		if (user.getIsDefaultMember()) {
			mCurrentMemberInfo = member;
		} else {
			mCurrentMemberInfo = getDefaultFamilyMemberInfo();
		}
		return user.getIsDefaultMember();
	}

	/**
	 * Returns the single member saved in memberinfo.json under mExternalcmccFolder. It returns
	 * null when the apk files folder is missing (after calling upDateFolder), when the file is
	 * absent, when reading or parsing fails, or when the file holds more or fewer than one member;
	 * a file with two members yields null.
	 */
	private FamilyMemberInfo getDefaultFamilyMemberInfo() {
		FamilyMemberInfo memberinfo = null;
		if(!ArFolder.getmExternalApkFilesFolder().exists()) {
			ArFolder.upDateFolder();
		} else {
			String defaultPath = ArFolder.mExternalcmccFolder.getPath()+File.separator+"memberinfo.json";
			if(new File(defaultPath).exists()){
				List<FamilyMemberInfo> temp_list = new ArrayList<FamilyMemberInfo>();
				try {
					String content = JsonWriteUtility.readFileSdcardFile(defaultPath);
					temp_list = JsonWriteUtility.getJsonData(content);
					if(temp_list.size()==1){
						for(FamilyMemberInfo info : temp_list){
							memberinfo = info;
						}
					}
				} catch (IOException | JSONException e) {
				}
			}
		}
		return memberinfo;
	}

	/**
	 * Reads the family list from memberinfo.json in the apk files folder. It returns null when
	 * that folder is missing, when the file is absent, or when reading or parsing fails; onCreate
	 * then shows only the user's own entry.
	 */
	private List<FamilyMemberInfo> getFamilyMemberInfo() {
		List<FamilyMemberInfo> memberinfo = null;
		if(!ArFolder.getmExternalApkFilesFolder().exists()) {
			ArFolder.upDateFolder();
		} else {
			String defaultPath = ArFolder.getmExternalApkFilesFolder().getPath()+File.separator+"memberinfo.json";
			if(new File(defaultPath).exists()){
				List<FamilyMemberInfo> temp_list = new ArrayList<FamilyMemberInfo>();
				try {
					String content = JsonWriteUtility.readFileSdcardFile(defaultPath);
					memberinfo = JsonWriteUtility.getJsonData(content);
				} catch (IOException | JSONException e) {
				}
			}
		}
		return memberinfo;
	}

	private void addActivityView() {
		ListView listview = (ListView) findViewById(R.id.family_member_listview);
		// The adapter wraps mInfoList itself, so later changes to the list appear after
		// notifyDataSetChanged.
		mMemberAdapter = new MemberListAdapter(this, mInfoList);
		listview.setAdapter(mMemberAdapter);
		
		onListItemclickedListener(listview);
	}

	private void onListItemclickedListener(ListView lv) {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Ignores clicks whose position falls outside the member list.
				if (pos < mInfoList.size()) {
					FamilyMemberInfo member = mInfoList.get(pos);
					Intent intent = new Intent(FamilyListActivity.this,
							FamilyMemberInfoEditActivity.class);
					Bundle bdl = new Bundle();
					// The member goes to the edit screen as a Serializable extra; that screen's
					// result returns to onActivityResult under RES_EDIT_CODE.
					bdl.putSerializable(FMTAG_MEMBER_INFO_KEY, member);
					intent.putExtras(bdl);

					startActivityForResult(intent, RES_EDIT_CODE);
				}
			}
		});
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customActionbarView = inflater.inflate(
				R.layout.family_add_actionbar, null);
		TextView tv = (TextView) customActionbarView
				.findViewById(R.id.family_add_title);
		tv.setText(R.string.user_family_list_title);
		((TextView) customActionbarView.findViewById(R.id.family_action_add_button)).setText(R.string.user_family_add_button_text);
		customActionbarView.findViewById(R.id.family_action_add_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The count includes the user's own entry, so with MAX_MEMBERS at 4 at most three
				// others can be added; at a size of 4 an error dialog is shown instead.
				if (mInfoList.size()<MAX_MEMBERS) {
					Intent intent = new Intent(FamilyListActivity.this,
							FamilyMemberAddActivity.class);
					startActivityForResult(intent, RES_ADD_CODE);
				} else {
					String errTitle = getString(R.string.error_user_max_member_dialog_title);
					String errMessage = getString(R.string.error_user_max_member_dialog_msg);
					showErrorDialog(errTitle, errMessage,FamilyListActivity.this);
				}
			}
			
		});
		actionBar.setCustomView(customActionbarView);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the result codes handled here, data must carry extras with INTENT_KEY_MEMBER, since
		// it is dereferenced without a check.
		if (requestCode == RES_ADD_CODE) {
			switch (resultCode) {
			// The add flow finished verification, so the new member is appended and the list
			// refreshed; nothing is saved here, and onDestroy writes it later.
			case FamilyPhoneVerifyActivity.RES_CODE_VERIFY:
				Bundle bdl = data.getExtras();
				FamilyMemberInfo newMember = (FamilyMemberInfo) bdl
						.get(INTENT_KEY_MEMBER);
				mInfoList.add(newMember);
				mMemberAdapter.setMemberInfoList(mInfoList);
				mMemberAdapter.notifyDataSetChanged();
				break;
			case RESULT_RELIEVE:
				FamilyMemberInfo releaveMember = (FamilyMemberInfo) data.getExtras().get(INTENT_KEY_MEMBER);
				// Removal here relies on FamilyMemberInfo.equals, whereas the edit path matches on
				// memberId.
				if(mInfoList.contains(releaveMember)){
					mInfoList.remove(releaveMember);
				}
				mMemberAdapter.setMemberInfoList(mInfoList);
				mMemberAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		} else if (requestCode == RES_EDIT_CODE) {
			switch (resultCode) {
			case RESULT_RELIEVE:
				FamilyMemberInfo releaveMember = (FamilyMemberInfo) data.getExtras().get(INTENT_KEY_MEMBER);
				// Rebuilds the list without every entry whose memberId equals the removed one's;
				// every entry's memberId must be non-null.
				List<FamilyMemberInfo> newInfoList = new ArrayList<FamilyMemberInfo>();
				for (FamilyMemberInfo info : mInfoList) {
					if (!info.memberId.equals(releaveMember.memberId)) {
						newInfoList.add(info);
					}
				}
				mInfoList.clear();
				mInfoList.addAll(newInfoList);
				mMemberAdapter.setMemberInfoList(mInfoList);
				mMemberAdapter.notifyDataSetChanged();
				
				// Saves at once instead of waiting for onDestroy: the other members go to the apk
				// files folder and the user alone to mExternalcmccFolder, and write failures are
				// ignored.
				try{
					List<FamilyMemberInfo> result = new ArrayList<FamilyMemberInfo>(mInfoList);
					String memberInfoPath = ArFolder.getmExternalApkFilesFolder()
							.getPath()
							+ File.separator + "memberinfo.json";
					// Works on a copy so the user's own entry stays in mInfoList and on screen.
					if (result.contains(mCurrentMemberInfo)) {
						int post = result.indexOf(mCurrentMemberInfo);
						result.remove(post);
					}
					writeJSONFile(memberInfoPath, result);
					List<FamilyMemberInfo> current = new ArrayList<FamilyMemberInfo>();
					current.add(mCurrentMemberInfo);
					String current_path = ArFolder.mExternalcmccFolder
							.getPath() + File.separator + "memberinfo.json";
					writeJSONFile(current_path, current);
				}catch(IOException | JSONException e){
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onGetFamilys(final JSONArray json) {
		// Skipped once the activity is finishing; the view work below runs through mHandler on the
		// main thread.
		if (this.isFinishing()) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

				List<FamilyMemberInfo> membList = null;
				try {
					// A parse failure is reported through onGetAccountInfoFailed and leaves the
					// list unchanged, because membList stays null.
					membList = getMemberFromJson(json);
				} catch (JSONException e) {
					FamilyListActivity.this.onGetAccountInfoFailed(e);
				}
				if (membList != null) {
					mInfoList.clear();
					// The server list replaces everything after the user's own entry, which is
					// re-added first; an empty array leaves only that entry.
					mInfoList.add(mCurrentMemberInfo);
					mInfoList.addAll(membList);
					mMemberAdapter.setMemberInfoList(mInfoList);
					mMemberAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	public void onGetFamily(JSONArray json) {
	}

	/**
	 * Maps each object's id, nickName, phone and password onto a new member, with phone as the
	 * login account. A missing key throws JSONException, so no partial list is returned.
	 */
	private List<FamilyMemberInfo> getMemberFromJson(JSONArray json)
			throws JSONException {
		List<FamilyMemberInfo> memberInfo = new ArrayList<FamilyMemberInfo>();
		for (int pos = 0; pos < json.length(); pos++) {
			FamilyMemberInfo member = new FamilyMemberInfo();
			JSONObject obj = (JSONObject) json.get(pos);

			String id = obj.getString("id");
			member.memberId = id;
			String nickName = obj.getString("nickName");
			member.mNickname = nickName;
			String phone = obj.getString("phone");
			member.mLoginAcnt = phone;
			String password = obj.getString("password");
			member.mLoginPassword = password;

			memberInfo.add(member);
		}
		return memberInfo;
	}

	@Override
	public void onGetFamilysFailed(final Exception e) {
		if (this.isFinishing()) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

				String errTitle = mContext
						.getString(R.string.error_family_get_memberinfo_title);

				// Uses the exception's own message, or the generic string when the exception or
				// its message is null.
				if (e != null && e.getMessage() != null) {
					showErrorDialog(errTitle, e.getMessage(),
							FamilyListActivity.this);
				} else {
					String errMessage = mContext
							.getString(R.string.error_family_get_memberinfo_msg);
					showErrorDialog(errTitle, errMessage,
							FamilyListActivity.this);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves the list each time the activity is destroyed: the other members go to the apk
		// files folder and the user alone to mExternalcmccFolder.
		if(!ArFolder.getmExternalApkFilesFolder().exists()) {
			ArFolder.upDateFolder();
		}
		try {
			String memberInfoPath = ArFolder.getmExternalApkFilesFolder().getPath()+File.separator+"memberinfo.json";
			// Unlike the edit path, this removes the user's entry from mInfoList itself rather
			// than from a copy.
			if (mInfoList.contains(mCurrentMemberInfo)) {
				int post = mInfoList.indexOf(mCurrentMemberInfo);
				mInfoList.remove(post);
			}
			writeJSONFile(memberInfoPath, mInfoList);
			List<FamilyMemberInfo> info = new ArrayList<FamilyMemberInfo>();
			info.add(mCurrentMemberInfo);
			String current_default_path = ArFolder.mExternalcmccFolder.getPath() + File.separator + "memberinfo.json";
			writeJSONFile(current_default_path, info);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes any existing file and writes only when createNewFile succeeds, so if the file cannot
	 * be created nothing is written and no error is raised.
	 */
	private void writeJSONFile(String path,List<FamilyMemberInfo> list) throws IOException, JSONException {
		File jsonFile = new File(path);
		if(jsonFile.exists()){
			jsonFile.delete();
		}
		if(jsonFile.createNewFile()){
			JsonWriteUtility.saveJSONData(path, list);
		}
	}

	/**
	 * Renders one row per member. It holds the caller's list, not a copy, so the activity must
	 * call notifyDataSetChanged after each change.
	 */
	private class MemberListAdapter extends BaseAdapter {
		private List<FamilyMemberInfo> mMemberInfoList = new ArrayList<FamilyMemberInfo>();
		private LayoutInflater mInflater;

		public MemberListAdapter(Context context, List<FamilyMemberInfo> list) {
			mMemberInfoList = list;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setMemberInfoList(List<FamilyMemberInfo> infolist) {
			this.mMemberInfoList = infolist;
		}

		@Override
		public int getCount() {
			return mMemberInfoList.size();
		}

		@Override
		public Object getItem(int pos) {
			return mMemberInfoList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// The item id is simply the row position.
			return (long) pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View viewItem = convertView;
			// Reuses the recycled row when the list supplies one and inflates a fresh row
			// otherwise.
			if (viewItem == null) {
				viewItem = mInflater.inflate(R.layout.member_list_item_layout,
						null);
			}
			FamilyMemberInfo memberInfo = mMemberInfoList.get(position);
			TextView nameTV = (TextView) viewItem.findViewById(R.id.member_nickname);
			TextView accountContentTV = (TextView) viewItem
					.findViewById(R.id.member_account_content);
			TextView accountTypeTV = (TextView) viewItem
					.findViewById(R.id.member_account_type);
			ImageView headerIcon = (ImageView) viewItem
					.findViewById(R.id.member_icon_imageview);
			
			if(memberInfo.mIsDefaultMember) {
				viewItem.findViewById(R.id.member_default_text).setVisibility(View.VISIBLE);
			} else {
				viewItem.findViewById(R.id.member_default_text).setVisibility(View.INVISIBLE);
			}
			
			String nickname = null;
			if (memberInfo.mNickname != null) {
				nickname = memberInfo.mNickname;
			} else {
				nickname = new String();
			}
			nameTV.setText(nickname);
			// The account type shows phone when either cellphone check matches, else email, else
			// unknown; a null account sets neither text.
			if (memberInfo.mLoginAcnt != null) {
				accountContentTV.setText(memberInfo.mLoginAcnt);
				if (CheckEmailAndPhone.isCH_twCellPhone(memberInfo.mLoginAcnt)
						|| CheckEmailAndPhone
								.isCH_znCellphone(memberInfo.mLoginAcnt)) {
					accountTypeTV.setText(R.string.user_family_member_account_phone);
				} else if (CheckEmailAndPhone
						.isEmailphone(memberInfo.mLoginAcnt)) {
					accountTypeTV.setText(R.string.user_family_member_account_email);
				} else {
					accountTypeTV.setText(R.string.user_family_member_account_unknow);
				}
			}
			if (memberInfo.mHeaderIconPath != null) {
				String path = memberInfo.mHeaderIconPath;
				File file = new File(path);
				// A missing or directory icon path returns early and leaves the icon view
				// unchanged; with no path at all, the default head icon is shown.
				if (!file.exists() || file.isDirectory()) {
					return viewItem;
				}

				Bitmap myBitmap = BitmapFactory.decodeFile(path, null);
				headerIcon.setImageBitmap(myBitmap);
			} else {
				headerIcon.setImageResource(R.drawable.user_default_head_icon);
			}

			return viewItem;
		}

	}
}
