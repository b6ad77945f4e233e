/*
 * Shows the current user's stored profile as a list whose rows come from the userinfos string
 * array: empty entries become spacer rows, and the other entries become titled rows whose values
 * are read from mUserInfo. Tapping a row opens the matching editor activity or the system image
 * picker. onResume and the USERINFO_HAS_CHANGED handler message both reload mUserInfo and redraw
 * the list. The save button stores the profile locally, shows a blocking progress dialog and asks
 * PhoneServiceUtility to upload it with this activity as callback. onFullUserInfo or
 * onFullUserInfoFailed then dismisses the dialog on the main thread and either moves on to
 * StandbyActivity or shows an error.
 */
package com.cmcc.arteryPhone.userInfoManage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.StandbyActivity;
import com.cmcc.arteryPhone.generic.ArteryGenericTool;
import com.cmcc.arteryPhone.generic.GenericJSONPushTool;
import com.cmcc.arteryPhone.generic.GetImageFromStorage;
import com.cmcc.arteryPhone.generic.ui.ArteryAlertDialogBuilder;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
import com.cmcc.arteryPhone.generic.ui.DialogFactory;
import com.cmcc.arteryPhone.signIn.UserVerifySession;
import com.cmcc.phone.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

public class UserInfoActivity extends UserInfoActivityBase {
	/**
	 * MIME filter for ACTION_GET_CONTENT, so the picker offers only images.
	 */
	private static final String IMAGE_TYPE = "image/*";
	/**
	 * Request code for the image picker; onActivityResult acts only on results carrying this code.
	 */
	private static final int IMAGE_RES_OK = 102;

	private TextView mBackButton = null;
	private TextView mSaveButton = null;
	private ListView mUserInfoList = null;
	private List<String> mListData = new ArrayList<String>();
	private Map<String, String> mUserInfoMap = new HashMap<String, String>();

	private String INTENT_KEY = "intent_from_key";

	/**
	 * Row titles loaded by loadMenus. Their indexes are also the switch keys in onItemClick,
	 * getView and getUserinfo, so reordering the array resource changes which row opens which
	 * editor and shows which value.
	 */
	private String[] mUserinfos;
	private UsertitleAdapter mUsertitleAdapter;
	/**
	 * Placeholder instance; the save handler replaces it with a context-bound one before each
	 * upload.
	 */
	private PhoneServiceUtility mService = new PhoneServiceUtility();
	/**
	 * Created only when save is clicked, so the callbacks check it for null before dismissing.
	 */
	private ArteryProgressbarDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_layout);

		// Must follow setContentView, because the findViewById calls need the inflated layout.
		addViewOfActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the record from preferences, so values changed while another activity was on top
		// appear on return. The adapter already exists here, because onCreate runs before
		// onResume.
		this.updateUserInfo();
		mUsertitleAdapter.notifyDataSetChanged();
	}

	private void addViewOfActivity() {
		mBackButton = (TextView) this.findViewById(R.id.bt_last);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserInfoActivity.this.finish();
			}

		});
		mSaveButton = (TextView) this.findViewById(R.id.bt_save);
		mSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves the in-memory profile under the current name before uploading, so the
				// local copy matches what is sent.
				String currentName = mUserInfo
						.getCurrentUserName(UserInfoActivity.this);
				mUserInfo.infoStore(UserInfoActivity.this, ADMIN_INFO_PREF,
						currentName);
				GenericJSONPushTool.initUserGender(UserInfoActivity.this);

				// The dialog can be dismissed neither by touch nor by Back, so the screen stays
				// blocked until one of the upload callbacks dismisses it.
				mProgressDialog = new ArteryProgressbarDialog(
						UserInfoActivity.this);
				mProgressDialog
						.setMessage(getString(R.string.generic_msg_processing_now));
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				mService = new PhoneServiceUtility(UserInfoActivity.this);
				// The callback is set before fullUserInfo is called, so the success or failure
				// result reaches this activity's overrides.
				mService.setCallback(UserInfoActivity.this);
				mService.fullUserInfo(mUserInfo.getUserId(), currentName);

			}

		});
		mUserInfoList = (ListView) this.findViewById(R.id.user_info);

		// Must run before the adapter is attached; until then getCount reports 0 rows.
		this.loadMenus();

		mUsertitleAdapter = new UsertitleAdapter(UserInfoActivity.this);
		mUserInfoList.setAdapter(mUsertitleAdapter);
		mUserInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int pos, long id) {
				Intent intent = new Intent();

				// pos is an index into mUserinfos. Spacer rows are disabled through isEnabled, and
				// other positions not listed here, such as 1 for the phone number, do nothing.
				// Position 12 opens the image picker, whose answer comes back through
				// onActivityResult.
				switch (pos) {
				case 2:
					intent.setClass(UserInfoActivity.this, NickActivity.class);
					startActivity(intent);
					break;
				case 4:
					intent.setClass(UserInfoActivity.this,
							GenderActivity.class);
					intent.putExtra("from", 1);
					startActivity(intent);
					break;
				case 5:
					intent.setClass(UserInfoActivity.this,
							BirthdayActivity.class);
					intent.putExtra("from", 1);
					startActivity(intent);
					break;
				case 6:
					intent.setClass(UserInfoActivity.this, HeightActivity.class);
					intent.putExtra("from", 1);
					startActivity(intent);
					break;
				case 7:
					intent.setClass(UserInfoActivity.this, WeightActivity.class);
					intent.putExtra("from", 1);
					startActivity(intent);
					break;
				case 9:
					intent.setClass(UserInfoActivity.this, SportActivity.class);
					startActivity(intent);
					break;
				case 10:
					intent.setClass(UserInfoActivity.this,
							HistoryActivity.class);
					startActivity(intent);
					break;
				case 12:
					startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(IMAGE_TYPE), IMAGE_RES_OK);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Builds three row kinds: type 0 is a spacer, type 1 is the last titled row before a spacer or
	 * the end of the list, and type 2 is a titled row followed by another titled row.
	 */
	class UsertitleAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		/**
		 * 15 dp converted to pixels; used as the left indent of the divider under type 2 rows.
		 */
		private int dimen;

		public UsertitleAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dimen = ArteryGenericTool.dip2px(mContext, 15);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			int currentType = getItemViewType(position);
			TextView commit;
			switch (currentType) {
			case 0:
				// Each row type has its own recycled views, because getViewTypeCount returns 3. A
				// reused convertView therefore always carries the tag this branch set, either a
				// TextView or a ViewHolder.
				if (null == convertView) {
					convertView = mInflater.inflate(R.layout.userinfo_item_0,
							null);
					commit = (TextView) convertView.findViewById(R.id.commit);
					convertView.setTag(commit);
				} else {
					commit = (TextView) convertView.getTag();
				}
				// The top spacer shows a header text, and every other spacer stays blank.
				if (position == 0) {
					commit.setText(R.string.userinfo_commit);
				} else {
					commit.setText(UserInfoActivityBase.RES_SPACE);
				}
				break;
			case 1:
			case 2:
				ViewHolder holder;
				if (null == convertView) {
					convertView = mInflater.inflate(R.layout.userinfo_item_1,
							null);

					holder = new ViewHolder();
					holder.title = (TextView) convertView
							.findViewById(R.id.title);
					holder.info = (TextView) convertView.findViewById(R.id.info);
					holder.devide = (ImageView) convertView
							.findViewById(R.id.devide);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.title.setText(mUserinfos[position]);
				// The phone row and the icon row get no arrow. Neither opens an editor screen: the
				// phone row does nothing, and the icon row opens the system picker.
				if ((1 == position) || (12 == position)) {
					holder.info.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
							0);
				} else {
					holder.info.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.arrow_item, 0);
				}
				holder.info.setText(getUserinfo(position));

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.devide
						.getLayoutParams();
				// The last row of a group gets a full-width divider, while rows inside a group get
				// a divider indented by dimen.
				if (1 == currentType) {
					params.setMargins(0, 0, 0, 0);
				} else {
					params.setMargins(dimen, 0, 0, 0);
				}
				holder.devide.setLayoutParams(params);
				break;
			}

			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Spacer rows, which are empty titles, cannot be clicked.
			return !TextUtils.isEmpty(mUserinfos[position]);
		}

		@Override
		public int getItemViewType(int position) {
			// Example with titles "", "Phone", "Nick", "": position 0 is empty, so it is type 0;
			// position 1 is followed by "Nick", so it is type 2; position 2 is followed by an
			// empty entry, so it stays type 1. A non-empty final entry is always type 1.
			int type = 1;
			if (TextUtils.isEmpty(mUserinfos[position])) {
				type = 0;
			} else if ((position != mUserinfos.length - 1)
					&& (TextUtils.isEmpty(mUserinfos[position]) || !TextUtils
							.isEmpty(mUserinfos[position + 1]))) {
				type = 2;
			}

			return type;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getCount() {
			// Guards against the adapter being asked for its count before loadMenus has run.
			return null == mUserinfos ? 0 : mUserinfos.length;
		}

		@Override
		public Object getItem(int position) {
			return mUserinfos[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			TextView title;
			TextView info;
			ImageView devide;
		}
	}

	private void loadMenus() {
		this.mUserinfos = getResources().getStringArray(R.array.userinfos);
	}

	/**
	 * Maps a row position to the matching stored field. It returns "" for positions without a
	 * field and when no record is loaded. Height and weight get a unit suffix, so a height of 170
	 * becomes "170CM".
	 */
	private String getUserinfo(int position) {
		String info = "";
		if (null != mUserInfo) {
			switch (position) {
			case 1:
				info = mUserInfo.getUserPhonel();
				break;
			case 2:
				info = mUserInfo.getUserAcnt();
				break;
			case 4:
				info = mUserInfo.getUserGender();
				break;
			case 5:
				info = mUserInfo.getUserBirthday();
				break;
			case 6:
				info = mUserInfo.getUserHeight() + "CM";
				break;
			case 7:
				info = mUserInfo.getUserWeight() + "KG";
				break;
			case 9:
				info = mUserInfo.getUserSportCusstom();
				break;
			case 10:
				info = mUserInfo.getUserDeseaseHistory();
				break;
			}
		}
		return info;
	}

	private void initUserInfo() {
		mUserInfo
		.setUserGender(GenericJSONPushTool
				.getUserGenderByKey(Integer.toString(1)));
		mUserInfo.setUserBirthday("1990");
		mUserInfo.setUserHeight(170);
		mUserInfo.setUserWeight(50);
		mUserInfo
		.setUserAcnt(getString(R.string.userinfo_edit_unknow_username));
	}

	private void updateUserInfo() {
		// Same load as the base onCreate: take the singleton, then replace it with the record
		// stored in ADMIN_INFO_PREF under the current user name.
		mUserInfo = UserInfoStore.getInstance();
		final String currentName = mUserInfo
				.getCurrentUserName(UserInfoActivity.this);
		mUserInfo = mUserInfo.getUserInfo(UserInfoActivity.this,
				ADMIN_INFO_PREF, currentName);
	}

	/**
	 * 在onactivityForResult中处理本地图库返回之后的事件。 首先是根据U获取刚才所选择资源的路径。 之后再取出其中所选择的文件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (IMAGE_RES_OK == requestCode) { // 选择图片返回的结果
			if (resultCode == RESULT_OK) {
				Bitmap bm = null;
				// 外界的程序访问ContentProvider所提供数据 可以通过ContentResolver接口
				getContentResolver();
				Uri uri = data.getData();

				String imagePath = GetImageFromStorage.getPath(
						UserInfoActivity.this, uri);
				// When the picked content cannot be resolved to a file path, the method returns at
				// once and leaves the stored icon path unchanged.
				if (null == imagePath) {

					return;
				}

				// Stores the chosen path on the profile, then hands the same path to
				// UserHeadClipActivity in the "image_data" extra.
				mUserInfo.setUserHeadIconPath(imagePath);
				bm = BitmapFactory.decodeFile(imagePath);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				Intent intent = new Intent(UserInfoActivity.this,
						UserHeadClipActivity.class);
				intent.putExtra("image_data", imagePath);
				startActivity(intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A Handler built with no arguments uses the looper of the thread that creates it. Activity
	 * fields are initialised on the main thread, so Runnables posted here can safely touch views
	 * and dialogs.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// process incoming messages here
			switch (msg.what) {
			case USERINFO_HAS_CHANGED:
				updateUserInfo();
				mUsertitleAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void onFullUserInfo() {
		// The isFinishing check skips all UI work when the activity is already closing.
		if (!isFinishing()) {
			// 线程安全的代码。
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (null != mProgressDialog) {
						mProgressDialog.dismiss();
					}
					Toast.makeText(UserInfoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(UserInfoActivity.this, StandbyActivity.class);
					// RESULT_OK is -1, and a negative request code means no result is returned, so
					// this behaves like a plain startActivity before the screen finishes.
					UserInfoActivity.this.startActivityForResult(intent, RESULT_OK);
					UserInfoActivity.this.finish();
				}
			});
		}
	}

	@Override
	public void onFullUserInfoFailed(final Exception e) {
		if (!isFinishing()) {
			// 线程安全的代码。
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (null != mProgressDialog) {
						mProgressDialog.dismiss();
					}
					String title = getString(R.string.user_info_trans_faild_title);
					String msg = new String();
					// A message-less exception gets the internal-error text. A network exception
					// that has a message gets the network-error text: a ConnectException with
					// "Connection refused" is an IOException, so it shows error_intent_msg. Any
					// other exception shows its own message.
					if (null != e.getMessage() && !"".equals(e.getMessage())) {
						if ((e instanceof IOException)
								|| (e instanceof HttpHostConnectException)) {
							msg = getString(R.string.error_intent_msg);
						} else {
							msg = e.getMessage().toString();
						}
					} else {
						msg = getString(R.string.error_internal_msg);
					}
					showErrorDialog(title, msg, UserInfoActivity.this);
				}
			});
		}
	}

	@Override
	public void onLogin(Object object) {
		if (!isFinishing()) {
			// On login success, the current wall-clock time is stored in the session as the
			// service login time.
			long time = System.currentTimeMillis();
			UserVerifySession userSession = UserVerifySession.create();
			userSession.setServiceLoginTime(time, UserInfoActivity.this);
		}
	}

	@Override
	public void onLoginFailed(final Exception e) {
		if (!isFinishing()) {
			// Resolved before posting; the Runnable shows these only when DialogFactory returns no
			// dialog for this exception.
			final String title = getString(R.string.user_info_trans_faild_title);
			final String msg = getString(R.string.user_info_trans_faild_msg);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (null != mProgressDialog) {
						mProgressDialog.dismiss();
					}
					ArteryAlertDialogBuilder dialog = DialogFactory
							.createIntentNormalDialog(UserInfoActivity.this, e);
					if (null != dialog) {
						dialog.create().show();
					} else {
						showErrorDialog(title, msg, UserInfoActivity.this);
					}
				}
			});
		}
	}

}
