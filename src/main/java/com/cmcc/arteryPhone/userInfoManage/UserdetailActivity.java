/*
 * Shows the signed-in user's profile screen. The header has an avatar chosen by gender, the phone
 * number and the account name; below it a list is built from the userdetails string array, where
 * empty entries become separator rows. The adapter picks one of three row layouts per position
 * from the array contents and fills row 1 with the first non-empty device serial kept in
 * preferences. Taps are routed by fixed list positions, and position 7 signs the user out.
 * onResume reloads the user record and redraws the list.
 */
package com.cmcc.arteryPhone.userInfoManage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.arteryPhone.ArteyApp;
import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.generic.ArFolder;
import com.cmcc.arteryPhone.generic.ArteryGenericTool;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
import com.cmcc.arteryPhone.signIn.LoginActivity;
import com.cmcc.arteryPhone.signIn.UserVerifySession;
import com.cmcc.phone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserdetailActivity extends UserInfoActivityBase {

	private static final int IMAGE_RES_OK = 102;
	private static final String IMAGE_TYPE = "image/*";

	private TextView mBackButton = null;
	private TextView mSaveButton = null;
	private ListView mUserDetailList = null;

	private List<String> mListData = new ArrayList<String>();

	private Map<String, String> mUserInfoMap = new HashMap<String, String>();

	private String INTENT_KEY = "intent_from_key";

	private ArteryProgressbarDialog mProgressDialog;

	private PhoneServiceUtility mService = new PhoneServiceUtility();

	private boolean mIsFirstLogin = true;

	private UsertitleAdapter mUsertitleAdapter;
	private String[] mUserDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.userinfo_detail);

		addViewOfActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateUserInfo();
		// The record is reloaded before notifying, so rows rebuilt after returning from a screen
		// opened from this list use the fresh record.
		mUsertitleAdapter.notifyDataSetChanged();
	}

	private void addViewOfActivity() {
		mBackButton = (TextView) findViewById(R.id.bt_last);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView head = (ImageView) findViewById(R.id.user_head);
		String gender = getString(R.string.gender_select_men_text);
		// Any gender value other than the male label string, including an empty one, gets the
		// female icon.
		if (mUserInfo.getUserGender().equals(gender))
			head.setBackgroundResource(R.drawable.icon_profile_male);
		else
			head.setBackgroundResource(R.drawable.icon_profile_female);

		TextView phone = (TextView) findViewById(R.id.user_phone);
		phone.setText(mUserInfo.getUserPhonel());

		TextView nick = (TextView) findViewById(R.id.user_nick);
		nick.setText(mUserInfo.getUserAcnt());

		mUserDetailList = (ListView) findViewById(R.id.user_detail);

		// The array must be loaded before the adapter is attached, since getCount reads its length
		// and the other adapter methods index into it.
		loadMenus();

		mUsertitleAdapter = new UsertitleAdapter(this);
		mUserDetailList.setAdapter(mUsertitleAdapter);
		mUserDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent intent = new Intent();
				// Cases key on absolute positions in the userdetails array, so reordering or
				// inserting entries there changes which row opens which screen. Any other
				// position, including separators, does nothing.
				switch (pos) {
				case 3:
					intent.setClass(UserdetailActivity.this, UserInfoActivity.class);
					startActivity(intent);
					break;
				case 5:
					intent.setClass(UserdetailActivity.this, AboutActivity.class);
					startActivity(intent);
					break;
				case 9:
					intent.setClass(UserdetailActivity.this, Test1Activity.class);
					startActivity(intent);
					break;
				case 7:
					// Sign-out runs in order: the session and stored user info are cleared, every
					// tracked activity except this one is popped, and then this one finishes after
					// launching login.
					UserVerifySession session = UserVerifySession.create();
					session.sessionClean(UserdetailActivity.this);

					UserInfoStore infoStore = UserInfoStore.getInstance();
					infoStore.clearUserInfo(UserdetailActivity.this);

					ArFolder.deleteApkFilesFolder();

					ArteyApp app = (ArteyApp) getApplication();
					app.getActivityManager().popAllActiivtyExcepOne(getClass());

					intent.setClass(UserdetailActivity.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
			}
		});
	}

	private void loadMenus() {
		mUserDetails = getResources().getStringArray(R.array.userdetails);
	}

	/**
	 * Only position 1 has a value: the first non-empty serial found under the keys device.id0 to
	 * device.id(n-1), where n is device.size. Example: with size 3, id0 empty and id1 "A1", the
	 * result is "A1". Any other position, a null mUserInfo, or no stored serials all give an empty
	 * string.
	 */
	private String getUserinfo(int position) {
		String info = "";
		if (mUserInfo != null) {
			switch (position) {
			case 1:
				List<String> strList = new ArrayList<String>();
				SharedPreferences sp = getSharedPreferences("tag.device.key", Context.MODE_APPEND);
				int numberSize = sp.getInt("device.size", 0);
				for (int pos = 0; pos < numberSize; pos++) {
					String key = "device.id" + String.valueOf(pos);
					String serial = sp.getString(key, null);
					if (serial != null) {
						if (!"".equals(serial))
							strList.add(serial);
					}
				}
				if (strList.size() > 0)
					info = strList.get(0);
				break;
			}
		}
		return info;
	}

	private void updateUserInfo() {

		// Replaces the inherited mUserInfo with the record stored under admin_info_pref for the
		// current user name.
		mUserInfo = UserInfoStore.getInstance();
		final String currentName = mUserInfo.getCurrentUserName(this);
		mUserInfo = mUserInfo.getUserInfo(this, "admin_info_pref", currentName);

	}

	class UsertitleAdapter extends BaseAdapter {

		private Context mContext;

		private int dimen;

		public UsertitleAdapter(Context context) {
			super();
			mContext = context;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The 15dp value is converted to pixels once and used as the left inset of dividers
			// under rows that are followed by another item.
			dimen = ArteryGenericTool.dip2px(mContext, 15);
		}

		private LayoutInflater mInflater;

		private class ViewHolder {
			TextView title;
			TextView info;
			ImageView devide;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int currentType = getItemViewType(position);
			switch (currentType) {
			case 0:
				// Separator rows keep the commit view as the tag but set no content, so recycled
				// ones need no rebinding.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.userinfo_item_0, null);
					TextView commit = (TextView) convertView.findViewById(R.id.commit);
					convertView.setTag(commit);
				} else {
					TextView commit = (TextView) convertView.getTag();
				}
				break;
			case 1:
			case 2:
				ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.userinfo_item_1, null);
					holder = new ViewHolder();
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.info = (TextView) convertView.findViewById(R.id.info);
					holder.devide = (ImageView) convertView.findViewById(R.id.devide);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.title.setText(mUserDetails[position]);
				// Positions 1, 7 and 9 drop the trailing arrow; every other item row shows it.
				if (position == 1 || position == 7 || position == 9)
					holder.info.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				else
					holder.info.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_item, 0);
				holder.info.setText(getUserinfo(position));
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.devide.getLayoutParams();
				// Type 1, the last item of a group, gets a full-width divider; type 2 starts the
				// divider dimen pixels in.
				if (1 == currentType)
					lp.setMargins(0, 0, 0, 0);
				else
					lp.setMargins(dimen, 0, 0, 0);
				holder.devide.setLayoutParams(lp);
				break;
			}
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Separator rows report disabled, so they take no clicks.
			return !TextUtils.isEmpty(mUserDetails[position]);
		}

		// 0: empty separator row, 1: last item before a separator or the end, 2: item followed by another item
		@Override
		public int getItemViewType(int position) {
			int result = 1;
			// Example: for {"", "A", "B", ""} the types are 0, 2, 1, 0. The last-index check comes
			// before reading position + 1, so the final row never reads past the end.
			if (TextUtils.isEmpty(mUserDetails[position]))
				result = 0;
			else if (position == mUserDetails.length - 1)
				result = 1;
			else if (!TextUtils.isEmpty(mUserDetails[position]) && TextUtils.isEmpty(mUserDetails[position + 1]))
				result = 1;
			else
				result = 2;

			return result;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover the three values getItemViewType returns (0, 1 and 2), or recycled views
			// could be handed to the wrong layout.
			return 3;
		}

		@Override
		public int getCount() {
			// Gives zero rows while mUserDetails is still null.
			return (null == mUserDetails) ? 0 : mUserDetails.length;
		}

		@Override
		public Object getItem(int position) {
			return mUserDetails[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
}
