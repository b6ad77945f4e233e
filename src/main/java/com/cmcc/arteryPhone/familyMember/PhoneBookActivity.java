/*
 * Shows family member entries, each with a name, a phone number and a head icon, in a ListView
 * under a custom action bar whose add button is hidden. The adapter reads directly from the
 * activity's memberItems list, so its count and rows follow that list. getFamilyMembersInfo reads
 * a family count from UserInfoStore.
 */
package com.cmcc.arteryPhone.familyMember;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.arteryPhone.FragmentActivityBase;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhoneBookActivity extends FragmentActivityBase {

	public static final String TAG = "FamilyMemberListActivity";
	private ListView memberListView = null;

	private List<MemberInfoItem> memberItems = new ArrayList<MemberInfoItem>();
	/**
	 * A head icon path equal to this value is treated like a null path, and the row gets the
	 * default icon.
	 */
	private static final String RES_SPACE = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.user_family_listview);

		addActivityView();
		initActionBar();
		getFamilyMembersInfo();
	}

	private void addActivityView() {
		memberListView = (ListView) findViewById(R.id.family_member_listview);
		MemberListAdapter mAdapter = new MemberListAdapter(this);
		memberListView.setAdapter(mAdapter);
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		// With only DISPLAY_SHOW_CUSTOM set, the title and home areas are hidden and only the
		// inflated custom view is shown.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.family_add_actionbar, null);
		((TextView) view.findViewById(R.id.family_add_title))
				.setText(R.string.user_phone_number_title);
		((TextView) view.findViewById(R.id.family_action_add_button))
				.setVisibility(View.INVISIBLE);
		actionBar.setCustomView(view);
	}

	private void getFamilyMembersInfo() {
		UserInfoStore userInfoStore = UserInfoStore.getInstance();
		int familyNumbers = userInfoStore.getFamilyNumbers(this,
				"admin_info_pref");
		for (int i = 0; i < familyNumbers; i++) {
		}
	}

	/**
	 * The fields start as empty strings, not null, so a new item shows blank text and the default
	 * head icon.
	 */
	class MemberInfoItem {
		public String mMemberName = new String();
		public String mMemberPhoneNumber = new String();
		public String mMemberHeadIconPath = new String();
	}

	public class MemberListAdapter extends BaseAdapter {
		private Context mContext = null;

		public MemberListAdapter(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return memberItems.size();
		}

		@Override
		public Object getItem(int position) {
			return memberItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, so ids are not stable if the list changes order.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			MemberInfoItem item = memberItems.get(position);

			// A recycled view is reused only if it has the head icon view; any other view is
			// replaced with a freshly inflated item layout.
			if (view == null || view.findViewById(R.id.family_member_head_icons) == null) {

				view = LayoutInflater.from(this.mContext).inflate(
						R.layout.family_member_list_item, parent, false);
			}

			TextView mName = (TextView) view
					.findViewById(R.id.family_member_name);
			TextView mPhoneNumber = (TextView) view
					.findViewById(R.id.family_member_phone_number);

			mName.setText(item.mMemberName);
			mPhoneNumber.setText(item.mMemberPhoneNumber);

			ImageView mHeadIcon = (ImageView) view
					.findViewById(R.id.family_member_head_icons);
			// Clearing the bitmap first stops a recycled row from keeping the previous member's
			// picture when this member has none.
			mHeadIcon.setImageBitmap(null);

			// A bitmap is decoded only if the path is set and the file exists. An OutOfMemoryError
			// during decoding leaves mBitmap null, and the row then gets the default icon.
			if (item.mMemberHeadIconPath != null && !RES_SPACE.equals(item.mMemberHeadIconPath)) {
				File mThumbFile = new File(item.mMemberHeadIconPath);
				Bitmap mBitmap = null;
				if (mThumbFile.exists()) {
					try {
						 mBitmap = BitmapFactory.decodeFile(mThumbFile.toString());
					} catch (OutOfMemoryError e) {
						// fall back to the default head icon below
					}

				}
				if (mBitmap != null) {

					mHeadIcon.setImageBitmap(mBitmap);
					mHeadIcon.setVisibility(View.VISIBLE);
				} else {
					mHeadIcon
							.setBackgroundResource(R.drawable.user_default_head_icon);
				}
			} else {
				mHeadIcon
						.setBackgroundResource(R.drawable.user_default_head_icon);
			}

			return view;
		}

	}
}
