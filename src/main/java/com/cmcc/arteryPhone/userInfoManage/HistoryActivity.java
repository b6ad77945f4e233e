/*
 * Lets the user record a disease history by picking entries from the history string-array
 * resource, then stores the choice on mUserInfo. The list has two modes: single mode shows only
 * the first three rows, and multi mode shows every entry with a selected or unselected icon.
 * Picked rows live in currHistorys as position strings. The item click handler edits that list and
 * the mode, and HistoryAdapter reads both on each redraw. Saving maps the positions back to entry
 * texts, joins them with commas, persists them and finishes.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;

public class HistoryActivity extends UserInfoActivityBase {
	private final static String TAG = "HistoryActivity";

	private TextView mBackButton = null;
	private TextView mSaveButton = null;
	private ListView mHistoryList = null;
	//0:单选，1：多选
	private int mode = 0;
	private String[] mHistorys;
	private HistoryAdapter mHistoryAdapter;
	/**
	 * Holds selected row positions as decimal strings, not entry texts, so contains and remove
	 * compare strings; remove(String) removes by value rather than by index.
	 */
	private ArrayList<String> currHistorys = new ArrayList<String>();
	private final String EXT_SPLIT_CHAR =",";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_layout);
		addViewOfActivity();
	}

	private void addViewOfActivity() {
		mSaveButton = (TextView) findViewById(R.id.bt_save);
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					// In single mode currHistorys is always empty, so an empty string is saved;
					// the same happens in multi mode when nothing is ticked.
					String userHistory="";
					if(currHistorys.size()>0){
						for(int i=0;i<currHistorys.size();i++){
							if(i==0){
								// Each stored position is parsed back to an index into mHistorys;
								// selections "3" then "5" give mHistorys[3] + "," + mHistorys[5],
								// in list order.
								userHistory=mHistorys[Integer.parseInt(currHistorys.get(i))];
							}else{
								userHistory=userHistory+EXT_SPLIT_CHAR+mHistorys[Integer.parseInt(currHistorys.get(i))];
							}
						}
					}

					mUserInfo.setUserDiseaseHistory(userHistory);
					mUserInfo.infoStore(HistoryActivity.this, "admin_info_pref",
							mUserInfo.getCurrentUserName(HistoryActivity.this));
					finish();

			}
		});
		mBackButton = (TextView) findViewById(R.id.bt_last);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mHistoryList = (ListView) findViewById(R.id.history_menu);
		mHistorys = getResources().getStringArray(R.array.history);
		String history = mUserInfo.getUserDeseaseHistory();
		// An empty stored value, or one equal to entry 1, opens in single mode; this reads
		// mHistorys[1], so the array needs at least two entries, and three for getCount in single
		// mode.
		if (TextUtils.isEmpty(history) || mHistorys[1].equals(history)) {
			mode = 0;
		} else {
			mode = 1;
			// The stored comma list is split, and each array entry found in it is marked by its
			// position; stored texts that match no entry are dropped and are gone after the next
			// save.
			List<String> historys = getStrings(history);
			for (int i = 0; i < mHistorys.length; i++) {
				if (historys.contains(mHistorys[i])) {
					currHistorys.add(String.valueOf(i));
				}
			}
		}
		mHistoryAdapter = new HistoryAdapter(this);
		mHistoryList.setAdapter(mHistoryAdapter);

		mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row 2 switches to multi mode, which grows getCount to the whole array; rows 0
				// and 1 return to single mode and discard all ticks; any later row toggles its own
				// tick.
				if (position == 2) {
					if (mode == 0) {
						mode = 1;
						mHistoryAdapter.notifyDataSetChanged();
					}
				} else if (position < 2) {
					if (mode != 0) {
						mode = 0;
						currHistorys.clear();
						mHistoryAdapter.notifyDataSetChanged();
					}
				} else {
					if (currHistorys.contains(String.valueOf(position))) {
						currHistorys.remove(String.valueOf(position));
					} else {
						currHistorys.add(String.valueOf(position));
					}
					mHistoryAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Pattern.split drops trailing empty strings, and Arrays.asList returns a fixed-size list
	 * backed by the array, which is enough for the contains lookups done here.
	 */
	public List<String> getStrings(String str) {
		Pattern pat = Pattern.compile(EXT_SPLIT_CHAR);
		String[] resStr = pat.split(str);
		return Arrays.asList(resStr);
	}

	/**
	 * Renders mHistorys rows as separators or text rows, and reads mode and currHistorys from the
	 * activity to choose each row's icon.
	 */
	class HistoryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private int dimen;

		public HistoryAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 15 dp converted to pixels, used as the left indent of a row divider.
			dimen = ArteryGenericTool.dip2px(mContext, 15);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Type 0 rows are blank separators with no holder; getViewTypeCount of 3 makes the
			// ListView recycle views only within one type, so a reused type 1 or 2 view carries
			// the ViewHolder tag.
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
				hold.title.setText(mHistorys[position]);
				// In the first three rows the icon marks the active mode: row 1 in single mode,
				// row 2 in multi mode.
				if (position < 3) {
					hold.info.setImageResource(R.drawable.icon_habbit);
					if (mode == 0) {
						if (position == 1) {
							hold.info.setVisibility(View.VISIBLE);
						} else {
							hold.info.setVisibility(View.GONE);
						}
					} else {
						if (position == 2) {
							hold.info.setVisibility(View.VISIBLE);
						} else {
							hold.info.setVisibility(View.GONE);
						}
					}
				} else {
					// Rows past the third exist only in multi mode, because getCount is 3
					// otherwise; their icon shows whether the position is in currHistorys.
					if(mode!=0){
						hold.info.setVisibility(View.VISIBLE);
						if (currHistorys.contains(String.valueOf(position))) {
							hold.info.setImageResource(R.drawable.icon_selected);
						} else {
							hold.info.setImageResource(R.drawable.icon_unselected);
						}
					}
				}
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hold.devide
						.getLayoutParams();
				// Type 1 rows end a group and get a full-width divider; type 2 rows are followed
				// by another entry and get a divider indented by dimen.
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
			// Blank entries act as separators and ignore clicks.
			if (TextUtils.isEmpty(mHistorys[position])) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Blank entries are type 0; a row is type 2 when it is not the last and the next entry
			// is non-blank, otherwise type 1. For entries "", "A", "B", "" the types are 0, 2, 1,
			// 0.
			if (TextUtils.isEmpty(mHistorys[position])) {
				return 0;
			} else if ((position != mHistorys.length - 1)
					&& (TextUtils.isEmpty(mHistorys[position]) || !TextUtils
							.isEmpty(mHistorys[position + 1]))) {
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
			if (mHistorys == null) {
				return 0;
			} else {
				// Single mode shows only rows 0 to 2.
				return mode == 0 ? 3 : mHistorys.length;
			}
		}

		@Override
		public Object getItem(int position) {
			return mHistorys[position];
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
