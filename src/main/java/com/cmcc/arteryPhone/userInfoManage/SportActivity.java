/*
 * Lets the user choose one sport habit from the sports string-array resource and stores it on
 * mUserInfo. currSport holds the chosen row index. It is set from the stored value on start and
 * changed by each row click, and SportAdapter reads it to place the check icon. Save stores the
 * entry at currSport and finishes, or does nothing when that entry is blank. Blank entries act as
 * separators: they are drawn with a plain layout and cannot be clicked.
 */
package com.cmcc.arteryPhone.userInfoManage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.arteryPhone.generic.ArteryGenericTool;
import com.cmcc.phone.R;

import org.apache.http.util.TextUtils;

public class SportActivity extends UserInfoActivityBase {
	private final static String TAG = "SportActivity";

	private TextView mBackButton = null;
	private TextView mSaveButton = null;
	private ListView mSportList = null;
	/**
	 * Index into mSports of the selected row; it stays 1 when nothing is stored or the stored text
	 * matches no entry, which needs an array of at least two entries.
	 */
	private int currSport = 1;
	private String[] mSports;
	private SportAdapter mSportAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sport_layout);
		addViewOfActivity();
	}

	private void addViewOfActivity() {
		mSaveButton = (TextView) findViewById(R.id.bt_save);
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String userSport = mSports[currSport];
				// A blank entry is never stored; the save button then leaves the screen open.
				if (!TextUtils.isEmpty(userSport)) {
					mUserInfo.setUserSportCusstom(userSport);
					mUserInfo.infoStore(SportActivity.this,
							"admin_info_pref",
							mUserInfo.getCurrentUserName(SportActivity.this));
					finish();
				}
			}
		});
		mBackButton = (TextView) findViewById(R.id.bt_last);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mSportList = (ListView) findViewById(R.id.sport_menu);
		mSports = getResources().getStringArray(R.array.sports);
		String sport = mUserInfo.getUserSportCusstom();
		if (TextUtils.isEmpty(sport)) {
			currSport = 1;
		} else {
			// The loop does not stop early, so if the stored text appears more than once the last
			// matching index wins.
			for (int i = 0; i < mSports.length; i++) {
				if (mSports[i].equals(sport)) {
					currSport = i;
				}
			}
		}
		mSportAdapter = new SportAdapter(this);
		mSportList.setAdapter(mSportAdapter);
		mSportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Blank rows are disabled by isEnabled, so only text rows reach this point.
				currSport = position;
				mSportAdapter.notifyDataSetChanged();
			}
		});
	}

	class SportAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private int dimen;

		public SportAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dimen = ArteryGenericTool.dip2px(mContext, 15);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			int currentType = getItemViewType(position);
			switch (currentType) {
			case 0: {
				if (view == null) {
					view = mInflater.inflate(R.layout.userinfo_item_0, null);
				}
				break;
			}
			case 1:
			case 2: {
				ViewHolder hold;
				// getViewTypeCount of 3 makes the ListView recycle views only within one type, so
				// a reused type 1 or 2 view carries the ViewHolder tag set here.
				if (view == null) {
					view = mInflater.inflate(R.layout.sport_item_1, null);
					hold = new ViewHolder();
					hold.title = (TextView) view.findViewById(R.id.title);
					hold.info = (ImageView) view.findViewById(R.id.info);
					hold.devide = (ImageView) view.findViewById(R.id.devide);
					view.setTag(hold);
				} else {
					hold = (ViewHolder) view.getTag();
				}
				hold.title.setText(mSports[position]);
				// Only the selected row shows the info icon; every other row hides it.
				if (currSport == position) {
					hold.info.setVisibility(View.VISIBLE);
				} else {
					hold.info.setVisibility(View.GONE);
				}
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hold.devide
						.getLayoutParams();
				// Type 1 rows end a group and get a full-width divider; type 2 rows get a divider
				// indented by dimen, which is 15 dp in pixels.
				if (1 == currentType) {
					lp.setMargins(0, 0, 0, 0);
				} else {
					lp.setMargins(dimen, 0, 0, 0);
				}

				hold.devide.setLayoutParams(lp);
				break;
			}
			default:
				break;
			}
			return view;
		}

		@Override
		public boolean isEnabled(int position) {
			if (TextUtils.isEmpty(mSports[position])) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Blank entries are type 0; a row that is not the last and whose next entry is
			// non-blank is type 2; any other row is type 1. For "", "Run", "Swim", "" the types
			// are 0, 2, 1, 0.
			if (TextUtils.isEmpty(mSports[position])) {
				return 0;
			} else if ((position != mSports.length - 1)
					&& (TextUtils.isEmpty(mSports[position]) || !TextUtils
							.isEmpty(mSports[position + 1]))) {
				return 2;
			}
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getCount() {
			return mSports == null ? 0 : mSports.length;
		}

		@Override
		public Object getItem(int position) {
			return mSports[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			TextView title;
			ImageView info;
			ImageView devide;
		}
	}
}
