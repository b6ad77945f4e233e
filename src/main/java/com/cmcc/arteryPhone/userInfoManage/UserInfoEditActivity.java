/*
 * mUserInfo, syncUserInfo, showErrorDialog and ADMIN_INFO_PREF come from UserInfoActivityBase.
 * onCreate may store a new head picture path, wires the list and the OK button, then calls
 * showUserInfo to fill the header views and the six rows from mUserInfo. A popup's change message
 * makes handler reload mUserInfo from preferences and redraw, so the rows show stored data rather
 * than in-memory edits. The upload result arrives off the UI thread; both outcome methods post
 * back through handler, dismiss the progress dialog, then leave or show an error.
 */
package com.cmcc.arteryPhone.userInfoManage;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.StandbyActivity;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
import com.cmcc.phone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The whole profile on one screen: head picture, name, phone and e-mail above one row per field.
 * A row opens UserInfoEditPopupWindow of the same position (0 gender ... 5 disease history), which
 * stores the change and sends USERINFO_HAS_CHANGED. Extra "image_data" is a new head picture to
 * keep. OK uploads the profile; after the old sign-up wizard (extra "intent_from_key" ==
 * UserInfoWeightSelectActivity.TAG) it then opens the standby screen, otherwise it closes.
 */
public class UserInfoEditActivity extends UserInfoActivityBase {
	private static final String INTENT_KEY = "intent_from_key";
	/**
	 * Row order must match the popup's positions and the values array in showUserInfo. The three
	 * are tied only by index, so reordering one alone shows or edits the wrong field.
	 */
	private static final int[] ROW_TITLES = { R.string.userinfo_edit_gender_item,
			R.string.userinfo_edit_birthday_item, R.string.userinfo_edit_height_item,
			R.string.userinfo_edit_weight_item, R.string.userinfo_edit_sport_custom,
			R.string.userinfo_edit_disease_history };

	/**
	 * Backing list of the SimpleAdapter. showUserInfo clears and refills this same instance,
	 * because the adapter keeps the reference it was built with and would not show a new list.
	 */
	private final List<Map<String, String>> mRows = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter;
	private ArteryProgressbarDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_edit_activity_layout);
		setTitle(R.string.userinfo_edit_title);
		// IMAGE_DATE_KEY is the "image_data" extra. The path goes to syncUserInfo right away,
		// before the OK button or any upload.
		String headIcon = getIntent().getStringExtra(UserHeadClipActivity.IMAGE_DATE_KEY);
		if (headIcon != null) {
			mUserInfo.setUserHeadIconPath(headIcon);
			syncUserInfo(mUserInfo);
		}
		final ListView list = (ListView) findViewById(R.id.userinfo_edit_listview);
		// Each row map uses the keys "title" and "info", bound in that order to the item layout's
		// two text views.
		mAdapter = new SimpleAdapter(this, mRows, R.layout.user_info_edit_listview_item,
				new String[] { "title", "info" },
				new int[] { R.id.userinfo_listview_item_title, R.id.userinfo_listview_item_info });
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each click creates a new popup. It gets the handler to report a stored change,
				// and the clicked position picks the field it edits.
				new UserInfoEditPopupWindow(UserInfoEditActivity.this, handler, position).showPopupWindow(list);
			}
		});
		findViewById(R.id.user_info_edit_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press creates a new dialog and a new PhoneServiceUtility. The dialog is not
				// cancelable, so it stays up until a callback dismisses it.
				mProgressDialog = new ArteryProgressbarDialog(UserInfoEditActivity.this);
				mProgressDialog.setMessage(getString(R.string.generic_msg_processing_now));
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				PhoneServiceUtility service = new PhoneServiceUtility(UserInfoEditActivity.this);
				service.setCallback(UserInfoEditActivity.this);
				// Passes only the user id and the current user name. The answer arrives in
				// onFullUserInfo or onFullUserInfoFailed.
				service.fullUserInfo(mUserInfo.getUserId(), mUserInfo.getCurrentUserName(UserInfoEditActivity.this));
			}
		});
		// Runs after mAdapter is created, since showUserInfo calls notifyDataSetChanged on it.
		showUserInfo();
	}

	private void showUserInfo() {
		ImageView head = (ImageView) findViewById(R.id.user_head_icon_image);
		String path = mUserInfo.getUserHeadIconPath();
		// Falls back to the default picture when no path is stored or the path is not an existing
		// file, for example after the image was removed from storage.
		if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
			head.setImageBitmap(BitmapFactory.decodeFile(path));
		} else {
			head.setImageResource(R.drawable.user_default_head_icon);
		}
		String name = TextUtils.isEmpty(mUserInfo.getUserAcnt())
				? getString(R.string.userinfo_edit_unknow_username) : mUserInfo.getUserAcnt();
		((TextView) findViewById(R.id.user_info_user_name_text))
				.setText(getString(R.string.userinfo_edit_username_labe) + name);
		((TextView) findViewById(R.id.user_info_userphone_text))
				.setText(getString(R.string.userinfo_edit_userphone_labe) + mUserInfo.getUserPhonel());
		((TextView) findViewById(R.id.user_info_useremail_text))
				.setText(getString(R.string.userinfo_edit_useremail_labe) + mUserInfo.getUserEmail());
		// Values in ROW_TITLES order. Height and weight get their unit strings appended as plain
		// text.
		String[] values = { mUserInfo.getUserGender(), mUserInfo.getUserBirthday(),
				mUserInfo.getUserHeight() + getString(R.string.userinfo_height_unit_cm),
				mUserInfo.getUserWeight() + getString(R.string.userinfo_weight_unit_kg),
				mUserInfo.getUserSportCusstom(), mUserInfo.getUserDeseaseHistory() };
		mRows.clear();
		for (int i = 0; i < ROW_TITLES.length; i++) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("title", getString(ROW_TITLES[i]));
			row.put("info", values[i]);
			mRows.add(row);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Created with the activity on the UI thread, so Runnables posted to it from service callbacks
	 * run on the UI thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == USERINFO_HAS_CHANGED) {
				// Reloads from preferences under the current user name, because the popup stored
				// the change there itself.
				mUserInfo = mUserInfo.getUserInfo(UserInfoEditActivity.this, ADMIN_INFO_PREF,
						mUserInfo.getCurrentUserName(UserInfoEditActivity.this));
				showUserInfo();
			}
		}
	};

	@Override
	public void onFullUserInfo() {
		// Posted because the callback runs on the service's worker thread, while dismissing the
		// dialog and starting activities belong on the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.dismiss();
				// Goes on to StandbyActivity, passing the same tag along, only when the extra
				// equals UserInfoWeightSelectActivity.TAG. In every case this screen then
				// finishes.
				if (UserInfoWeightSelectActivity.TAG.equals(getIntent().getStringExtra(INTENT_KEY))) {
					Intent intent = new Intent(UserInfoEditActivity.this, StandbyActivity.class);
					intent.putExtra(INTENT_KEY, UserInfoWeightSelectActivity.TAG);
					startActivity(intent);
				}
				finish();
			}
		});
	}

	@Override
	public void onFullUserInfoFailed(final Exception e) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.dismiss();
				// Falls back to a generic message when the exception has none. The screen stays
				// open, so the user can press OK again to retry.
				showErrorDialog(getString(R.string.user_info_trans_faild_title),
						TextUtils.isEmpty(e.getMessage()) ? getString(R.string.user_info_trans_faild_msg) : e.getMessage(),
						UserInfoEditActivity.this);
			}
		});
	}
}
