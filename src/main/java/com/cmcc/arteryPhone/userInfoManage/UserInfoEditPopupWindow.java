/*
 * Builds a bottom popup that edits one field of the current user's stored profile, choosing a
 * layout and a setup method from the source type passed to the constructor. The constructor loads
 * the user's record once into mUserInfoStore. Every setup method except the birthday one presets
 * its widgets from that record, and its click handlers write the new value back into the same
 * object. Each save runs in the same order: set the field, call infoStore for the current account,
 * send the change message to the caller's handler, then dismiss. Wheel pickers turn an index into
 * a value by adding a start constant, and list pickers compare against string resources.
 */
package com.cmcc.arteryPhone.userInfoManage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.arteryPhone.generic.GenericJSONPushTool;
import com.cmcc.arteryPhone.wheel.widget.NumericWheelAdapter;
import com.cmcc.arteryPhone.wheel.widget.OnWheelScrollListener;
import com.cmcc.arteryPhone.wheel.widget.WheelView;
import com.cmcc.phone.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * A bottom popup that edits one field of the current user's profile, chosen by the source type.
 * Confirmed changes are stored under admin_info_pref and reported to the caller's handler with
 * message code USERINFO_HAS_CHANGED.
 */
public class UserInfoEditPopupWindow extends PopupWindow {

	/**
	 * Inflated in the constructor before any setup method runs; every widget lookup in this class
	 * goes through it, so the setup methods depend on that order.
	 */
	private View conentView = null;
	private Context mActivity = null;
	/**
	 * Receives a message only after a save has gone through infoStore, never on a plain scroll, a
	 * rejected date or an unchanged pick.
	 */
	private Handler mHander = null;
	private TextView mPopupTitle = null;

	/**
	 * Values for infoSourceType; the constructor's two switches send 0, 4 and 5 to the list layout
	 * and 1, 2 and 3 to the wheel layout, and any other value inflates no layout.
	 */
	public static final int PopupSourceType_gender = 0;
	public static final int PopupSourceType_birthday = 1;
	public static final int PopupSourceType_height = 2;
	public static final int PopupSourceType_weight = 3;
	public static final int PopupSourceType_sportCusstom = 4;
	public static final int PopupSourceType_deseaseHistory = 5;

	/**
	 * A wheel index maps to a height by adding this start, so the range 30..300 gives 271 items
	 * and 170 cm sits at index 140.
	 */
	private static final int HEIGHT_START_ITEM = 30;
	private static final int HEIGHT_END_ITEM = 300;

	/**
	 * Same offset rule as height: 60 kg sits at index 60 - 10 = 50, and 10..300 gives 291 items.
	 */
	private static final int WEIGHT_START_ITEM = 10;
	private static final int WEIGHT_END_ITEM = 300;

	/**
	 * The day range is 1..31 for every month, so impossible dates such as 1985-02-30 can be picked
	 * and are only caught by the strict parse in the birthday OK handler.
	 */
	private static final int YEAR_START_ITEM = 1900;
	private static final int YEAR_END_ITEM = 2200;
	private static final int MONTH_START_ITEM = 1;
	private static final int MONTH_END_ITEM = 12;
	private static final int DATE_START_ITEM = 1;
	private static final int DATE_END_ITEM = 31;

	/**
	 * Preselected birthday wheel values; the birthday popup always opens here rather than at the
	 * stored birthday.
	 */
	private static final int DEFIAULT_YEAR_ITEM = 1985;
	private static final int DEFIAULT_MONTH_ITEM = 1;
	private static final int DEFIAULT_DATE_ITEM = 1;

	/**
	 * After setBirthdaySelectLayout these hold wheel indexes, not calendar values, so the initial
	 * 1991 and 1 are overwritten before any listener reads them; the OK handler adds the offsets
	 * back.
	 */
	private int mSelectDate = 1;
	private int mSelectYear = 1991;
	private int mSelectMonth = 1;
	/**
	 * Joins the disease list on save and splits it on load, so both sides must use the same
	 * separator.
	 */
	private final String EXT_SPLIT_CHAR = ",";

	/**
	 * Holds the current user's record once the constructor has loaded it; the setters called by
	 * the handlers change this object before infoStore writes it out.
	 */
	private UserInfoStore mUserInfoStore = null;
	/**
	 * Checkbox ids for list rows 1 to 4 in row order; getVisibles returns one flag per entry in
	 * this order, and setDeseaseArrowIconVisible takes them as rows 1 to 4.
	 */
	private final int[] SELECT_ICONS = new int[] { R.id.select_item_checkbox_1,
			R.id.select_item_checkbox_2, R.id.select_item_checkbox_3,
			R.id.select_item_checkbox_4 };

	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	public UserInfoEditPopupWindow(Activity activity, Handler handler,
			int infoSourceType) {
		// The context must be set first because the inflater and the store lookups below use it.
		mActivity = activity;
		mHander = handler;
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Retrieve the current user information
		mUserInfoStore = UserInfoStore.getInstance();
		// Looks up the account name, then replaces the singleton reference with that account's
		// record read from admin_info_pref.
		String currentName = mUserInfoStore.getCurrentUserName(mActivity);
		mUserInfoStore = mUserInfoStore.getUserInfo(mActivity,
				"admin_info_pref", currentName);

		// Three source types share the list layout and three share the wheel layout; the second
		// switch below then tailors the shared layout to the field.
		switch (infoSourceType) {
		case PopupSourceType_gender:
		case PopupSourceType_sportCusstom:
		case PopupSourceType_deseaseHistory:
			// 设置加载布局；
			conentView = inflater
					.inflate(R.layout.gender_select_popupwindow, null);
			break;
		case PopupSourceType_birthday:
		case PopupSourceType_height:
		case PopupSourceType_weight:
			// 设置加载布局；
			conentView = inflater
					.inflate(R.layout.wheel_select_popupwindow, null);
			break;
		default:
			break;
		}

		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体外部可触摸
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);

		// Runs only after setContentView, so the setup methods find their widgets in the inflated
		// conentView.
		switch (infoSourceType) {
		case PopupSourceType_gender:
			setGenderSelectPopupWindowLayout();
			break;
		case PopupSourceType_birthday:
			setBirthdaySelectLayout();
			break;
		case PopupSourceType_height:
			setHeightSelectLayout();
			break;
		case PopupSourceType_weight:
			setWeightSelectLayout();
			break;
		case PopupSourceType_sportCusstom:
			setSportSelectPopupWindowLayout();
			break;
		case PopupSourceType_deseaseHistory:
			setDeseaseHistoryPopupWindowLayout();
			break;
		default:
			break;
		}

	}

	/**
	 * Shows one wheel preset to the stored height; a finished scroll changes only the in-memory
	 * record, and only OK writes it to admin_info_pref and notifies the handler.
	 */
	private void setHeightSelectLayout() {
		final WheelView heightWheelView = (WheelView) conentView
				.findViewById(R.id.wheelview_select_item_1);
		WheelView select2View = (WheelView) conentView
				.findViewById(R.id.wheelview_select_item_2);
		// Only one value is picked, so the second wheel is removed from the layout.
		select2View.setVisibility(View.GONE);
		Button okButton = (Button) conentView
				.findViewById(R.id.edit_popupwindow_ok_btn);

		heightWheelView.setAdapter(new NumericWheelAdapter(HEIGHT_START_ITEM,
				HEIGHT_END_ITEM));
		heightWheelView.setLabel(mActivity.getResources().getString(
				R.string.userinfo_height_unit_cm));
		// Converts the stored height to a wheel index, e.g. 175 cm gives 175 - 30 = 145.
		heightWheelView.setCurrentItem(mUserInfoStore.getUserHeight()
				- HEIGHT_START_ITEM);

		heightWheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				// Do nothing currently
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Turns the index back into centimetres, e.g. index 145 gives 175; infoStore is
				// not called here, so nothing is persisted yet.
				int currentHeight = heightWheelView.getCurrentItem()
						+ HEIGHT_START_ITEM;
				mUserInfoStore.setUserHeight(currentHeight);
			}
		});

		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Recomputes the height from the wheel, so the saved value matches what is shown
				// even if no scroll has finished.
				int currentHeight = heightWheelView.getCurrentItem()
						+ HEIGHT_START_ITEM;
				mUserInfoStore.setUserHeight(currentHeight);

				// update user information
				String acnt = mUserInfoStore.getCurrentUserName(mActivity);
				// Persist first, then send USERINFO_HAS_CHANGED, so the handler's receiver reads
				// values that are already stored.
				mUserInfoStore.infoStore(mActivity,
						"admin_info_pref", acnt);

				// USERINFO_HAS_CHANGED is the code every saving path in this class sends, so the
				// handler must treat it as "user info changed".
				Message msg = new Message();
				msg.what = UserInfoActivityBase.USERINFO_HAS_CHANGED;
				mHander.sendMessage(msg);
				dismiss();
			}
		});

	}

	/**
	 * Mirrors the height popup with the weight range and the kilogram label; only OK persists the
	 * value and notifies the handler.
	 */
	private void setWeightSelectLayout() {
		final WheelView weightWheelView = (WheelView) conentView
				.findViewById(R.id.wheelview_select_item_1);
		WheelView select2View = (WheelView) conentView
				.findViewById(R.id.wheelview_select_item_2);
		select2View.setVisibility(View.GONE);
		Button okButton = (Button) conentView
				.findViewById(R.id.edit_popupwindow_ok_btn);

		weightWheelView.setAdapter(new NumericWheelAdapter(WEIGHT_START_ITEM,
				WEIGHT_END_ITEM));
		weightWheelView.setLabel(mActivity.getResources().getString(
				R.string.userinfo_weight_unit_kg));
		// A stored weight of 70 kg lands at index 70 - 10 = 60.
		weightWheelView.setCurrentItem(mUserInfoStore.getUserWeight()
				- WEIGHT_START_ITEM);

		weightWheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				// Do nothing currently
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Index back to kilograms for the in-memory record only, e.g. index 60 gives 70.
				int currentWeight = weightWheelView.getCurrentItem()
						+ WEIGHT_START_ITEM;
				mUserInfoStore.setUserWeight(currentWeight);
			}
		});

		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				int currentWeight = weightWheelView.getCurrentItem()
						+ WEIGHT_START_ITEM;
				mUserInfoStore.setUserWeight(currentWeight);

				// update user information
				String acnt = mUserInfoStore.getCurrentUserName(mActivity);
				mUserInfoStore.infoStore(mActivity,
						"admin_info_pref", acnt);

				Message msg = new Message();
				msg.what = UserInfoActivityBase.USERINFO_HAS_CHANGED;
				mHander.sendMessage(msg);
				dismiss();
			}
		});

	}

	/**
	 * Builds a year, month and day picker that opens at 1985-01-01, tracks the chosen indexes in
	 * the three mSelect fields, and on OK turns them into a yyyy-MM-dd string that must pass a
	 * strict date parse before it is saved.
	 */
	private void setBirthdaySelectLayout() {
		final WheelView yearWheelView = (WheelView) conentView
				.findViewById(R.id.wheelview_select_item_1);
		final WheelView monthWheelView = (WheelView) conentView
				.findViewById(R.id.wheelview_select_item_2);
		final WheelView dateWheelView = (WheelView) conentView
				.findViewById(R.id.wheelview_select_item_3);
		// The third wheel is used only by this picker, so it is made visible explicitly.
		dateWheelView.setVisibility(View.VISIBLE);
		Button okButton = (Button) conentView
				.findViewById(R.id.edit_popupwindow_ok_btn);

		// set item adapter
		yearWheelView.setAdapter(new NumericWheelAdapter(YEAR_START_ITEM,
				YEAR_END_ITEM));
		yearWheelView.setLabel(mActivity.getResources().getString(
				R.string.userinfo_year_unit));
		// The index for the default year is 1985 minus 1900, which is 85; month and day 1 are
		// index 0 in the same way.
		yearWheelView.setCurrentItem(DEFIAULT_YEAR_ITEM - YEAR_START_ITEM);
		monthWheelView.setAdapter(new NumericWheelAdapter(MONTH_START_ITEM,
				MONTH_END_ITEM));
		monthWheelView.setLabel(mActivity.getResources().getString(
				R.string.userinfo_month_unit));
		monthWheelView.setCurrentItem(DEFIAULT_MONTH_ITEM - MONTH_START_ITEM);
		dateWheelView.setAdapter(new NumericWheelAdapter(DATE_START_ITEM,
				DATE_END_ITEM));
		dateWheelView.setLabel(mActivity.getResources().getString(
				R.string.userinfo_date_unit));
		dateWheelView.setCurrentItem(DEFIAULT_DATE_ITEM - DATE_START_ITEM);

		// Seeds the fields with the preset indexes 85, 0 and 0, so OK works even if no wheel is
		// scrolled.
		mSelectYear = yearWheelView.getCurrentItem();
		mSelectMonth = monthWheelView.getCurrentItem();
		mSelectDate = dateWheelView.getCurrentItem();

		// set wheel listener
		yearWheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Stores the index, not the year; the conversion happens only in the OK handler.
				mSelectYear = yearWheelView.getCurrentItem();
			}
		});
		monthWheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				mSelectMonth = monthWheelView.getCurrentItem();
			}
		});
		dateWheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				mSelectDate = dateWheelView.getCurrentItem();
			}
		});

		// Set ok button listener to save information
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				String birthday = null;

				if (mSelectYear > YEAR_START_ITEM) {
					// Month and day indexes get 1 added and the year is zero-padded to four
					// digits.
					birthday = String.format("%04d-%02d-%02d", mSelectYear,
							(mSelectMonth + 1), (mSelectDate + 1));
				} else {
					// A year index of 85 fails the test above and becomes 85 + 1900 = 1985; with
					// month index 1 and day index 13 this yields 1985-02-14.
					birthday = String.format("%04d-%02d-%02d", mSelectYear
							+ YEAR_START_ITEM, (mSelectMonth + 1),
							(mSelectDate + 1));
				}

				SimpleDateFormat sdf = null;
				try {
					// Non-lenient parsing rejects dates like 1985-02-30 instead of rolling them
					// over into March.
					sdf = new SimpleDateFormat("yyyy-MM-dd");
					sdf.setLenient(false);
					sdf.parse(birthday);
				} catch (ParseException e) {
					// format date error
					Toast.makeText(mActivity,
							mActivity.getString(R.string.userinfo_date_error),
							Toast.LENGTH_SHORT).show();
					// Leaves the popup open and saves nothing, so the user can correct the wheels
					// and press OK again.
					return;
				}

				mUserInfoStore.setUserBirthday(birthday);

				// update user information
				String acnt = mUserInfoStore.getCurrentUserName(mActivity);
				mUserInfoStore.infoStore(mActivity,
						"admin_info_pref", acnt);

				Message msg = new Message();
				msg.what = UserInfoActivityBase.USERINFO_HAS_CHANGED;
				mHander.sendMessage(msg);
				dismiss();
			}
		});

	}

	/**
	 * Reuses the list layout with two rows, marks the current gender, and on a row click saves the
	 * new gender only when it differs, then closes.
	 */
	private void setGenderSelectPopupWindowLayout() {
		mPopupTitle = (TextView) conentView
				.findViewById(R.id.userinfo_edit_popup_title);
		LinearLayout menSelectLayout = (LinearLayout) conentView
				.findViewById(R.id.select_item_layout_1);
		LinearLayout wenSelectLayout = (LinearLayout) conentView
				.findViewById(R.id.select_item_layout_2);
		LinearLayout other3SelectLayout = (LinearLayout) conentView
				.findViewById(R.id.select_item_layout_3);
		// Gender has only two rows, so the third row is removed.
		other3SelectLayout.setVisibility(View.GONE);

		mPopupTitle.setText(mActivity.getResources().getString(
				R.string.userinfo_edit_gender_item));

		String gender = mUserInfoStore.getUserGender();
		// The preset marks the first row only when the stored value equals the men text exactly;
		// any other value, null included, marks the second row.
		if (mActivity.getResources().getString(R.string.gender_select_men_text)
				.equals(gender) == false) {
			setArrowIconVisible(View.INVISIBLE, View.VISIBLE, View.GONE);
		} else {
			setArrowIconVisible(View.VISIBLE, View.INVISIBLE, View.GONE);
		}

		// set listener for select men
		menSelectLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The mark moves before the comparison, so it changes even when nothing is saved.
				setArrowIconVisible(View.VISIBLE, View.INVISIBLE, View.GONE);
				String gender = mUserInfoStore.getUserGender();
				// The stored value goes through getUserGenderByKey before the comparison, while
				// setUserGender below is given the resource text itself.
				gender = GenericJSONPushTool.getUserGenderByKey(gender);
				if (mActivity
						.getResources()
						.getString(R.string.gender_select_men_text)
						.equals(gender) == false) {
					String newGender = mActivity.getResources().getString(
							R.string.gender_select_men_text);
					mUserInfoStore.setUserGender(newGender);
					// update user information
					String acnt = mUserInfoStore
							.getCurrentUserName(mActivity);
					mUserInfoStore.infoStore(mActivity,
							"admin_info_pref", acnt);
					// update page
					Message msg = new Message();
					msg.what = UserInfoActivityBase.USERINFO_HAS_CHANGED;
					mHander.sendMessage(msg);
				}
				dismiss();
			}
		});

		// set listener for select women
		wenSelectLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setArrowIconVisible(View.INVISIBLE, View.VISIBLE, View.GONE);
				String gender = mUserInfoStore.getUserGender();
				gender = GenericJSONPushTool.getUserGenderByKey(gender);
				if (mActivity.getResources().getString(R.string.gender_select_wen_text)
						.equals(gender) == false) {
					String newGender = mActivity.getResources()
							.getString(R.string.gender_select_wen_text);
					mUserInfoStore.setUserGender(newGender);
					// update user information
					String acnt = mUserInfoStore
							.getCurrentUserName(mActivity);
					mUserInfoStore.infoStore(mActivity,
							"admin_info_pref", acnt);
					// update page
					Message msg = new Message();
					msg.what = UserInfoActivityBase.USERINFO_HAS_CHANGED;
					mHander.sendMessage(msg);
				}
				dismiss();
			}
		});
	}

	/**
	 * Extends setArrowIconVisible with the fourth row used by the disease list; each argument is a
	 * View visibility constant.
	 */
	private void setDeseaseArrowIconVisible(int item1, int item2, int item3,
			int item4) {
		setArrowIconVisible(item1, item2, item3);
		conentView.findViewById(R.id.selected_icon_4).setVisibility(item4);
		((TextView) conentView.findViewById(R.id.select_text_item_4))
				.setSelected(item4 == View.VISIBLE);
	}

	/**
	 * Sets the mark icon of rows 1 to 3 and selects each row's text only when its icon is VISIBLE,
	 * so INVISIBLE and GONE both leave the text unselected; GONE also frees the icon's space.
	 */
	private void setArrowIconVisible(int item1, int item2, int item3) {
		conentView.findViewById(R.id.selected_icon_1).setVisibility(item1);
		conentView.findViewById(R.id.selected_icon_2).setVisibility(item2);
		conentView.findViewById(R.id.selected_icon_3).setVisibility(item3);
		((TextView) conentView.findViewById(R.id.select_text_item_1))
				.setSelected(item1 == View.VISIBLE);
		((TextView) conentView.findViewById(R.id.select_text_item_2))
				.setSelected(item2 == View.VISIBLE);
		((TextView) conentView.findViewById(R.id.select_text_item_3))
				.setSelected(item3 == View.VISIBLE);
	}

	/**
	 * Relabels the three list rows with the sport options, marks the stored one, and saves a new
	 * pick only when it differs from the stored sport.
	 */
	private void setSportSelectPopupWindowLayout() {
		mPopupTitle = (TextView) conentView
				.findViewById(R.id.userinfo_edit_popup_title);
		LinearLayout selectItem_0 = (LinearLayout) conentView
				.findViewById(R.id.select_item_layout_1);
		LinearLayout selectItem_1 = (LinearLayout) conentView
				.findViewById(R.id.select_item_layout_2);
		LinearLayout selectItem_2 = (LinearLayout) conentView
				.findViewById(R.id.select_item_layout_3);
		mPopupTitle.setText(mActivity.getResources().getString(
				R.string.userinfo_edit_sport_custom));
		((TextView) conentView.findViewById(R.id.select_text_item_1))
				.setText(mActivity.getResources().getString(
						R.string.edit_sport_item_0));
		((TextView) conentView.findViewById(R.id.select_text_item_2))
				.setText(mActivity.getResources().getString(
						R.string.edit_sport_item_1));
		((TextView) conentView.findViewById(R.id.select_text_item_3))
				.setText(mActivity.getResources().getString(
						R.string.edit_sport_item_2));

		String sport = mUserInfoStore.getUserSportCusstom();

		// Matches the first two options explicitly; any other value, including an unset one, marks
		// the third row.
		if (mActivity.getResources().getString(R.string.edit_sport_item_0)
				.equals(sport)) {
			setArrowIconVisible(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
		} else if (mActivity.getResources().getString(R.string.edit_sport_item_1)
				.equals(sport)) {
			setArrowIconVisible(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
		} else {
			setArrowIconVisible(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
		}

		selectItem_0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				setArrowIconVisible(View.VISIBLE, View.INVISIBLE,
						View.INVISIBLE);
				String sport = mUserInfoStore.getUserSportCusstom();
				// The sport is saved and USERINFO_HAS_CHANGED is sent only when the choice changes.
				// The popup closes either way.
				if (mActivity.getResources()
						.getString(R.string.edit_sport_item_0).equals(sport) == false) {
					String newSport = mActivity.getResources().getString(
							R.string.edit_sport_item_0);
					mUserInfoStore.setUserSportCusstom(newSport);
					// update user information
					String acnt = mUserInfoStore
							.getCurrentUserName(mActivity);
					mUserInfoStore.infoStore(mActivity,
							"admin_info_pref", acnt);
					// update page
					Message msg = new Message();
					msg.what = UserInfoActivityBase.USERINFO_HAS_CHANGED;
					mHander.sendMessage(msg);
				}
				dismiss();
			}
		});

		selectItem_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mark moves before the comparison, so tapping the current choice only closes
				// the popup.
				setArrowIconVisible(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
				String sport = mUserInfoStore.getUserSportCusstom();
				if (mActivity.getResources()
						.getString(R.string.edit_sport_item_1).equals(sport) == false) {
					String newSport = mActivity.getResources().getString(
							R.string.edit_sport_item_1);
					mUserInfoStore.setUserSportCusstom(newSport);
					// update user information
					String acnt = mUserInfoStore
							.getCurrentUserName(mActivity);
					mUserInfoStore.infoStore(mActivity,
							"admin_info_pref", acnt);
					// update page
					Message msg = new Message();
					msg.what = UserInfoActivityBase.USERINFO_HAS_CHANGED;
					mHander.sendMessage(msg);
				}
				dismiss();
			}
		});

		selectItem_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setArrowIconVisible(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
				String sport = mUserInfoStore.getUserSportCusstom();
				if (mActivity.getResources()
						.getString(R.string.edit_sport_item_2).equals(sport) == false) {
					String newSport = mActivity.getResources().getString(
							R.string.edit_sport_item_2);
					mUserInfoStore.setUserSportCusstom(newSport);
					// update user information
					String acnt = mUserInfoStore
							.getCurrentUserName(mActivity);
					mUserInfoStore.infoStore(mActivity,
							"admin_info_pref", acnt);
					// update page
					Message msg = new Message();
					msg.what = UserInfoActivityBase.USERINFO_HAS_CHANGED;
					mHander.sendMessage(msg);
				}
				dismiss();
			}
		});
	}

	/**
	 * Turns the list layout into a multi-select: each row click toggles its checkbox, and only the
	 * OK button builds a comma-joined list from checkboxes 1 to 3 and saves it.
	 */
	private void setDeseaseHistoryPopupWindowLayout() {
		mPopupTitle = (TextView) conentView
				.findViewById(R.id.userinfo_edit_popup_title);
		LinearLayout selectItem_1 = (LinearLayout) conentView
				.findViewById(R.id.select_item_layout_1);
		LinearLayout selectItem_2 = (LinearLayout) conentView
				.findViewById(R.id.select_item_layout_2);
		LinearLayout selectItem_3 = (LinearLayout) conentView
				.findViewById(R.id.select_item_layout_3);
		LinearLayout selectItem_4 = (LinearLayout) conentView
				.findViewById(R.id.select_item_layout_4);
		selectItem_3.setVisibility(View.VISIBLE);

		mPopupTitle.setText(mActivity.getResources().getString(
				R.string.userinfo_edit_disease_history));
		((TextView) conentView.findViewById(R.id.select_text_item_1))
				.setText(mActivity.getResources().getString(
						R.string.edit_disease_history_item_a));
		((TextView) conentView.findViewById(R.id.select_text_item_2))
				.setText(mActivity.getResources().getString(
						R.string.edit_disease_history_item_b));
		((TextView) conentView.findViewById(R.id.select_text_item_3))
				.setText(mActivity.getResources().getString(
						R.string.edit_disease_history_item_c));
		((TextView) conentView.findViewById(R.id.select_text_item_4))
				.setText(mActivity.getResources().getString(
						R.string.edit_disease_history_item_c));

		Button selectButton = (Button) conentView
				.findViewById(R.id.edit_popupwindow_ok_btn);
		// Row clicks only toggle state here, so the OK button is made visible to commit the
		// selection.
		selectButton.setVisibility(View.VISIBLE);

		((CheckBox) conentView.findViewById(R.id.select_item_checkbox_0))
				.setVisibility(View.INVISIBLE);
		((CheckBox) conentView.findViewById(R.id.select_item_checkbox_1))
				.setVisibility(View.VISIBLE);
		((CheckBox) conentView.findViewById(R.id.select_item_checkbox_2))
				.setVisibility(View.VISIBLE);
		((CheckBox) conentView.findViewById(R.id.select_item_checkbox_3))
				.setVisibility(View.VISIBLE);

		// 获取系统当前用户的既往病史
		String deseaseStr = mUserInfoStore.getUserDeseaseHistory();
		// Each stored token equal to one of the three option texts checks its box, unknown tokens
		// are ignored and repeated tokens check the same box again; the stored string must not be
		// null, since Pattern.split would throw.
		for (String support : getStrings(deseaseStr)) {
			if (mActivity.getResources()
					.getString(R.string.edit_disease_history_item_a)
					.equals(support)) {
				((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_1))
						.setChecked(true);
			} else if (mActivity.getResources()
					.getString(R.string.edit_disease_history_item_b)
					.equals(support)) {
				((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_2))
						.setChecked(true);
			} else if (mActivity.getResources()
					.getString(R.string.edit_disease_history_item_c)
					.equals(support)) {
				((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_3))
						.setChecked(true);
			}
		}

		// set listeners
		selectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				boolean isChecked = false;
				String value = new String();
				isChecked = ((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_1)).isChecked();
				if (isChecked) {
					String desease = mActivity.getResources().getString(
							R.string.edit_disease_history_item_a);
					// Each checked option is prefixed with the separator, so options a and c give
					// ",a,c" before the leading comma is cut below.
					value = value.concat(EXT_SPLIT_CHAR).concat(desease);
				}
				isChecked = ((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_2)).isChecked();
				if (isChecked) {
					String desease = mActivity.getResources().getString(
							R.string.edit_disease_history_item_b);
					value = value.concat(EXT_SPLIT_CHAR).concat(desease);
				}
				isChecked = ((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_3)).isChecked();
				if (isChecked) {
					String desease = mActivity.getResources().getString(
							R.string.edit_disease_history_item_c);
					value = value.concat(EXT_SPLIT_CHAR).concat(desease);
				}

				// A value equal to the item_0 resource is neither saved nor announced; any other
				// value loses its leading separator, e.g. ",a,c" becomes "a,c".
				if (mActivity.getResources()
						.getString(R.string.edit_disease_history_item_0)
						.equals(value) == false) {
					// 去掉开头的分隔符
					if (value.isEmpty() == false) {
						value = value.substring(1);
					}

					// update user information
					mUserInfoStore.setUserDiseaseHistory(value);
					String acnt = mUserInfoStore
							.getCurrentUserName(mActivity);
					mUserInfoStore.infoStore(mActivity,
							"admin_info_pref", acnt);

					// update page
					Message msg = new Message();
					msg.what = UserInfoActivityBase.USERINFO_HAS_CHANGED;
					mHander.sendMessage(msg);
				}
				dismiss();
			}
		});

		selectItem_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Toggles the row's checkbox, then redraws all four marks from the checkbox
				// states; nothing is saved until OK.
				boolean isChecked = ((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_1)).isChecked();
				((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_1))
						.setChecked((!isChecked));
				int[] visibles = getVisibles();
				setDeseaseArrowIconVisible(visibles[0], visibles[1],
						visibles[2], visibles[3]);
			}

		});

		selectItem_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = ((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_2)).isChecked();
				((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_2))
						.setChecked((!isChecked));
				int[] visibles = getVisibles();
				setDeseaseArrowIconVisible(visibles[0], visibles[1],
						visibles[2], visibles[3]);
			}
		});

		selectItem_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = ((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_3)).isChecked();
				((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_3))
						.setChecked((!isChecked));
				int[] visibles = getVisibles();
				setDeseaseArrowIconVisible(visibles[0], visibles[1],
						visibles[2], visibles[3]);
			}
		});

		selectItem_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = ((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_4)).isChecked();
				((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_4))
						.setChecked((!isChecked));
				int[] visibles = getVisibles();
				setDeseaseArrowIconVisible(visibles[0], visibles[1],
						visibles[2], visibles[3]);
			}
		});
	}

	/**
	 * Reads the checkboxes listed in SELECT_ICONS and returns VISIBLE for each checked box and
	 * INVISIBLE otherwise, in row order.
	 */
	private int[] getVisibles() {
		int[] visibles = new int[SELECT_ICONS.length];
		for (int index = 0; index < SELECT_ICONS.length; index++) {
			visibles[index] = ((CheckBox) conentView
					.findViewById(SELECT_ICONS[index])).isChecked() ? View.VISIBLE
					: View.INVISIBLE;
		}
		return visibles;
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		// Acts as a toggle: a call while the popup is showing closes it instead of showing it
		// again.
		if (!this.isShowing()) {
			// 在底部居中显示popupwindow
			this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			this.dismiss();
		}
	}

	/**
	 * Splits on the separator as a regex; a comma matches literally, and Pattern.split drops
	 * trailing empty tokens, so "a,b," gives two entries.
	 */
	public String[] getStrings(String str) {
		String regex = EXT_SPLIT_CHAR;
		Pattern pat = Pattern.compile(regex);
		String[] resStr = pat.split(str);
		return resStr;
	}

}
