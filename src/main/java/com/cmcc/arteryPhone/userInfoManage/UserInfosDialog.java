/*
 * Presents a popup that edits one profile field, working on a UserInfoStore loaded for the current
 * user name from "admin_info_pref". The constructor inflates either a list layout or a wheel
 * layout from the caller's type code, applies the popup settings, then runs one set...Layout
 * method. That method reads the stored value, marks it in the views and installs listeners. A
 * saving listener puts the new value into the store, calls infoStore with the current user name,
 * sends USERINFO_HAS_CHANGED through the caller's handler and dismisses; the caller then shows the
 * popup with showPopupWindow.
 */
package com.cmcc.arteryPhone.userInfoManage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Bottom-anchored popup for editing one field of the current user's profile: gender, birthday,
 * height, weight, sport habit or disease history. A confirmed change is saved under
 * "admin_info_pref" and reported to the handler as message USERINFO_HAS_CHANGED.
 */
public class UserInfosDialog extends PopupWindow {

	public static final int PopupSourceType_gender = 0;
	public static final int PopupSourceType_birthday = 1;
	public static final int PopupSourceType_height = 2;
	public static final int PopupSourceType_weight = 3;
	public static final int PopupSourceType_sportCusstom = 4;
	public static final int PopupSourceType_deseaseHistory = 5;

	/**
	 * Root of the inflated layout. Every findViewById goes through it, so it must be assigned
	 * before any set...Layout method runs.
	 */
	private View conentView = null;
	/**
	 * The Activity given to the constructor. It supplies the inflater, resources, toasts and the
	 * context for every store call.
	 */
	private Context mActivity = null;
	/**
	 * Handler supplied by the caller. It receives only USERINFO_HAS_CHANGED, and only after a
	 * value has been written with infoStore.
	 */
	private Handler mHander = null;
	private TextView mPopupTitle = null;
	/**
	 * Profile being edited. Setters change it in memory, and infoStore writes it back under
	 * "admin_info_pref" for the current user name.
	 */
	private UserInfoStore mUserInfoStore = null;
	/**
	 * Separator used both to split the stored disease history and to join the checked diseases. A
	 * comma has no special meaning in a regex, so getStrings splits on it literally.
	 */
	private final String EXT_SPLIT_CHAR = ",";
	// data range static value define
	private static final int MONTH_START_ITEM = 1;
	private static final int MONTH_END_ITEM = 12;
	private static final int DATE_START_ITEM = 1;
	private static final int DATE_END_ITEM = 31;
	/**
	 * The year wheel shows 1900 to 2200, so index i is year 1900 + i; index 85 is 1985.
	 */
	private static final int YEAR_START_ITEM = 1900;
	private static final int YEAR_END_ITEM = 2200;
	private static final int DEFIAULT_YEAR_ITEM = 1985;
	private static final int DEFIAULT_MONTH_ITEM = 1;
	private static final int DEFIAULT_DATE_ITEM = 1;
	/**
	 * The height wheel shows 30 to 300 cm, so index = cm - 30; 170 cm is index 140.
	 */
	private static final int HEIGHT_START_ITEM = 30;
	private static final int HEIGHT_END_ITEM = 300;
	/**
	 * The weight wheel shows 10 to 300 kg, so index = kg - 10; 65 kg is index 55.
	 */
	private static final int WEIGHT_START_ITEM = 10;
	private static final int WEIGHT_END_ITEM = 300;
	
	/**
	 * The birthday selections hold wheel indexes, not calendar values. setBirthdaySelectLayout
	 * overwrites these initial values before the OK button can read them.
	 */
	private int mSelectDate = 1;
	private int mSelectYear = 1991;
	private int mSelectMonth = DEFIAULT_MONTH_ITEM;
	/**
	 * Checkbox ids in row order. getVisibles maps entry i to the visibility of selected_icon_(i+1)
	 * in setDeseaseArrowIconVisible.
	 */
	private final int[] SELECT_ICONS = { R.id.select_item_checkbox_1,
			R.id.select_item_checkbox_2, R.id.select_item_checkbox_3,
			R.id.select_item_checkbox_4 };

	public UserInfosDialog(Activity cxt, Handler handler, int infoSourceType) {
		super();
		mActivity = cxt;
		mHander = handler;
		// Loader the popup layout.
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getUserInfo returns the store filled for the current user, and that result replaces the
		// singleton held in mUserInfoStore.
		mUserInfoStore = UserInfoStore.getInstance();
		String currentName = mUserInfoStore.getCurrentUserName(mActivity);
		mUserInfoStore = mUserInfoStore.getUserInfo(mActivity,
				"admin_info_pref", currentName);
		// Codes 4, 9 and 10 share the list layout and codes 5, 6 and 7 share the wheel layout. No
		// other code inflates anything.
		switch (infoSourceType) {
		case 4:
		case 9:
		case 10:
			conentView = inflater.inflate(R.layout.gender_select_popupwindow,
					null);
			break;
		case 5:
		case 6:
		case 7:
			conentView = inflater.inflate(R.layout.wheel_select_popupwindow,
					null);
			break;
		}
		// Settings
		setContentView(conentView);
		// The popup spans the parent's width and is only as tall as its content. update() applies
		// these settings to the window.
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setOutsideTouchable(true);
		update();
		setAnimationStyle(R.style.AnimationPreview);
		// Init UI
		switch (infoSourceType) {
		// Each case fills in the layout inflated by the matching case above, so the two switches
		// must list the same codes.
		case 4:
			setGenderSelectPopupWindowLayout();
			break;
		case 5:
			setBirthdaySelectLayout();
			break;
		case 6:
			setHeightSelectLayout();
			break;
		case 7:
			setWeightSelectLayout();
			break;
		case 9:
			setSportSelectPopupWindowLayout();
			break;
		case 10:
			setDeseaseHistoryPopupWindowLayout();
			break;
		}
	}

	/**
	 * Uses the first wheel for centimetres and hides the second. The stored height selects the
	 * starting index, offset by HEIGHT_START_ITEM.
	 */
	private void setHeightSelectLayout() {
		final WheelView heightWheelView = (WheelView) conentView
				.findViewById(R.id.wheelview_select_item_1);
		final WheelView wheelView = (WheelView) conentView
				.findViewById(R.id.wheelview_select_item_2);
		wheelView.setVisibility(View.GONE);
		Button okButton = (Button) conentView
				.findViewById(R.id.edit_popupwindow_ok_btn);
		heightWheelView.setAdapter(new NumericWheelAdapter(HEIGHT_START_ITEM,
				HEIGHT_END_ITEM));
		heightWheelView.setLabel(mActivity.getResources().getString(
				R.string.userinfo_height_unit_cm));
		// Catch initial status.
		heightWheelView.setCurrentItem(mUserInfoStore.getUserHeight()
				- HEIGHT_START_ITEM);
		// When a scroll ends, the height is changed only in memory. Nothing is written to
		// preferences until OK is pressed.
		heightWheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int currentHeight = heightWheelView.getCurrentItem()
						+ HEIGHT_START_ITEM;
				mUserInfoStore.setUserHeight(currentHeight);
			}
		});
		// Reads the wheel again, so a value scrolled just before the press is still saved. It then
		// writes the store, notifies the handler and dismisses.
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int currentHeight = heightWheelView.getCurrentItem()
						+ HEIGHT_START_ITEM;
				mUserInfoStore.setUserHeight(currentHeight);
				String acnt = mUserInfoStore.getCurrentUserName(mActivity);
				mUserInfoStore.infoStore(mActivity,
						"admin_info_pref", acnt);
				// USERINFO_HAS_CHANGED tells the handler's owner that the profile changed. It is
				// sent only after infoStore returns.
				Message msg = new Message();
				msg.what = UserInfoActivityBase.USERINFO_HAS_CHANGED;
				mHander.sendMessage(msg);
				dismiss();
			}
		});
	}

	/**
	 * Mirrors setHeightSelectLayout with the weight range and the kg label, using the same wheel
	 * layout with the second wheel hidden.
	 */
	private void setWeightSelectLayout() {
		final WheelView weightWheelView = (WheelView) conentView
				.findViewById(R.id.wheelview_select_item_1);
		final WheelView wheelView = (WheelView) conentView
				.findViewById(R.id.wheelview_select_item_2);
		wheelView.setVisibility(View.GONE);
		Button okButton = (Button) conentView
				.findViewById(R.id.edit_popupwindow_ok_btn);
		weightWheelView.setAdapter(new NumericWheelAdapter(WEIGHT_START_ITEM,
				WEIGHT_END_ITEM));
		weightWheelView.setLabel(mActivity.getResources().getString(
				R.string.userinfo_weight_unit_kg));
		// Catch initial status
		weightWheelView.setCurrentItem(mUserInfoStore.getUserWeight()
				- WEIGHT_START_ITEM);
		// Updates the in-memory weight when a scroll ends. Only the OK button persists it.
		weightWheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int currentWeight = weightWheelView.getCurrentItem()
						+ WEIGHT_START_ITEM;
				mUserInfoStore.setUserWeight(currentWeight);
			}
		});
		// Converts the index back to kilograms, for example index 55 to 65 kg. It then saves,
		// notifies and dismisses.
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int currentWeight = weightWheelView.getCurrentItem()
						+ WEIGHT_START_ITEM;
				mUserInfoStore.setUserWeight(currentWeight);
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
	 * Builds year, month and day wheels and ignores any stored birthday. Each wheel always starts
	 * on a fixed index, and the scroll listeners keep their indexes in the mSelect fields.
	 */
	private void setBirthdaySelectLayout() {
		final WheelView yearWheelView = (WheelView) conentView
				.findViewById(R.id.wheelview_select_item_1);
		final WheelView monthWheelView = (WheelView) conentView
				.findViewById(R.id.wheelview_select_item_2);
		final WheelView dateWheelView = (WheelView) conentView
				.findViewById(R.id.wheelview_select_item_3);
		// Only the birthday needs the third wheel, so it is shown here.
		dateWheelView.setVisibility(View.VISIBLE);
		Button okButton = (Button) conentView
				.findViewById(R.id.edit_popupwindow_ok_btn);
		yearWheelView.setAdapter(new NumericWheelAdapter(YEAR_START_ITEM,
				YEAR_END_ITEM));
		yearWheelView.setLabel(mActivity.getResources().getString(
				R.string.userinfo_year_unit));
		// Index 85 in a wheel starting at 1900 shows 1985.
		yearWheelView.setCurrentItem(85);
		monthWheelView.setAdapter(new NumericWheelAdapter(MONTH_START_ITEM,
				MONTH_END_ITEM));
		monthWheelView.setLabel(mActivity.getResources().getString(
				R.string.userinfo_month_unit));
		// DEFIAULT_MONTH_ITEM and DEFIAULT_DATE_ITEM are used as indexes. With value 1, both
		// wheels start on their second entry, and OK formats them as month 02 and day 02.
		monthWheelView.setCurrentItem(DEFIAULT_MONTH_ITEM);
		dateWheelView
				.setAdapter(new NumericWheelAdapter(DATE_START_ITEM, DATE_END_ITEM));
		dateWheelView.setLabel(mActivity.getResources().getString(
				R.string.userinfo_date_unit));
		dateWheelView.setCurrentItem(DEFIAULT_DATE_ITEM);
		// update
		mSelectYear = yearWheelView.getCurrentItem();
		// Seeds the fields from the wheels, so pressing OK without scrolling still yields a date:
		// indexes 85, 1, 1 give 1985-02-02.
		mSelectMonth = monthWheelView.getCurrentItem();
		mSelectDate = dateWheelView.getCurrentItem();
		// Each wheel records only its own index when a scroll ends. OK reads these fields rather
		// than the wheels.
		yearWheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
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
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				/* update user latest data base and ui. */
				String birthday = String.format("%04d-%02d-%02d", (mSelectYear) > YEAR_START_ITEM ? (mSelectYear)
								: (mSelectYear + YEAR_START_ITEM),
								mSelectMonth + 1, mSelectDate + 1);
				// The year index is at most 300, so it never exceeds 1900 and 1900 is always
				// added; month and day indexes get +1. A non-lenient parse rejects impossible
				// dates such as 1985-02-31. That case shows a toast and returns, leaving the popup
				// open and the store untouched.
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					sdf.setLenient(false);
					sdf.parse(birthday);
				} catch (ParseException e) {
					Toast.makeText(mActivity,
							mActivity.getString(R.string.userinfo_date_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Reached only after the date has parsed, so only a valid yyyy-MM-dd string is
				// stored.
				mUserInfoStore.setUserBirthday(birthday);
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
	 * Two-row chooser on the list layout. The third row is hidden, and each row saves its gender
	 * text only when it differs from the current value.
	 */
	private void setGenderSelectPopupWindowLayout() {
		mPopupTitle = (TextView) conentView
				.findViewById(R.id.userinfo_edit_popup_title);
		LinearLayout menSelectLayout = (LinearLayout) conentView
				.findViewById(R.id.select_item_layout_1);
		LinearLayout wenSelectLayout = (LinearLayout) conentView
				.findViewById(R.id.select_item_layout_2);
		// hidden not used layout item
		View selectItem_2 = conentView
				.findViewById(R.id.select_item_layout_3);
		// Only two rows are needed, so the third is removed from the layout.
		selectItem_2.setVisibility(View.GONE);

		mPopupTitle.setText(mActivity.getResources().getString(
				R.string.userinfo_edit_gender_item));
		// Catch initial status.
		String gender = mUserInfoStore.getUserGender();
		// Anything other than the men text, including null, marks the second row.
		if (!mActivity.getResources()
				.getString(R.string.gender_select_men_text).equals(gender)) {
			setArrowIconVisible(View.INVISIBLE, View.VISIBLE, View.GONE);
		} else {
			setArrowIconVisible(View.VISIBLE, View.INVISIBLE, View.GONE);
		}
		menSelectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Marks this row first, so the mark is visible until dismiss. The stored value
				// goes through GenericJSONPushTool.getUserGenderByKey before the comparison, and
				// an unchanged gender just dismisses without saving or notifying.
				setArrowIconVisible(View.VISIBLE, View.INVISIBLE, View.GONE);
				String gender = GenericJSONPushTool
						.getUserGenderByKey(mUserInfoStore.getUserGender());
				if (!mActivity.getResources().getString(
						R.string.gender_select_men_text)
						.equals(gender)) {
					String userGender = mActivity.getResources().getString(
							R.string.gender_select_men_text);
					mUserInfoStore.setUserGender(userGender);
					String acnt = mUserInfoStore.getCurrentUserName(mActivity);
					mUserInfoStore.infoStore(mActivity,
							"admin_info_pref", acnt);
					Message msg = new Message();
					msg.what = UserInfoActivityBase.USERINFO_HAS_CHANGED;
					mHander.sendMessage(msg);
				}
				dismiss();
			}
		});
		wenSelectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as the first row, using the gender_select_wen_text string.
				setArrowIconVisible(View.INVISIBLE, View.VISIBLE, View.GONE);
				String gender = GenericJSONPushTool
						.getUserGenderByKey(mUserInfoStore.getUserGender());
				if (!mActivity.getResources()
						.getString(R.string.gender_select_wen_text)
						.equals(gender)) {
					String userGender = mActivity.getResources().getString(
							R.string.gender_select_wen_text);
					mUserInfoStore.setUserGender(userGender);
					String acnt = mUserInfoStore.getCurrentUserName(mActivity);
					mUserInfoStore.infoStore(mActivity,
							"admin_info_pref", acnt);
					Message msg = new Message();
					msg.what = UserInfoActivityBase.USERINFO_HAS_CHANGED;
					mHander.sendMessage(msg);
				}
				dismiss();
			}
		});

	}

	/**
	 * Four-row form of setArrowIconVisible for the disease list; the fourth icon and text follow
	 * d.
	 */
	private void setDeseaseArrowIconVisible(int a, int b, int c, int d) {
		setArrowIconVisible(a, b, c);
		conentView.findViewById(R.id.selected_icon_4).setVisibility(d);
		((TextView) conentView.findViewById(R.id.select_text_item_4))
				.setSelected(d == View.VISIBLE);
	}

	/**
	 * Sets the three row icons to the given visibilities. A text is marked selected only when its
	 * icon is VISIBLE, so INVISIBLE and GONE both clear it.
	 */
	private void setArrowIconVisible(int a, int b, int c) {
		conentView.findViewById(R.id.selected_icon_1).setVisibility(a);
		conentView.findViewById(R.id.selected_icon_2).setVisibility(b);
		conentView.findViewById(R.id.selected_icon_3).setVisibility(c);

		((TextView) conentView.findViewById(R.id.select_text_item_1))
				.setSelected(a == View.VISIBLE);
		((TextView) conentView.findViewById(R.id.select_text_item_2))
				.setSelected(b == View.VISIBLE);
		((TextView) conentView.findViewById(R.id.select_text_item_3))
				.setSelected(c == View.VISIBLE);
	}

	/**
	 * Three-row single choice that relabels the list layout's rows with the sport strings. Tapping
	 * a row saves only if that choice differs from the stored one, then always dismisses.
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
		// Matches the stored value against items 0 and 1. Any other value, including null, marks
		// the third row.
		String sport = mUserInfoStore.getUserSportCusstom();
		if (mActivity.getResources().getString(R.string.edit_sport_item_0)
				.equals(sport)) {
			setArrowIconVisible(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
		} else if (mActivity.getResources()
				.getString(R.string.edit_sport_item_1).equals(sport)) {
			setArrowIconVisible(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
		} else {
			setArrowIconVisible(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
		}
		selectItem_0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Marks the row, then compares with a fresh read of the store. An unchanged choice
				// skips infoStore and the message.
				setArrowIconVisible(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
				String sport = mUserInfoStore.getUserSportCusstom();
				if (!mActivity.getResources()
						.getString(R.string.edit_sport_item_0).equals(sport)) {
					String userSport = mActivity.getResources().getString(
							R.string.edit_sport_item_0);
					mUserInfoStore.setUserSportCusstom(userSport);
					String acnt = mUserInfoStore.getCurrentUserName(mActivity);
					mUserInfoStore.infoStore(mActivity,
							"admin_info_pref", acnt);
					Message msg = new Message();
					msg.what = UserInfoActivityBase.USERINFO_HAS_CHANGED;
					mHander.sendMessage(msg);
				}
				dismiss();
			}
		});
		selectItem_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern for item 1; only the string resource and the marked row differ.
				setArrowIconVisible(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
				String sport = mUserInfoStore.getUserSportCusstom();
				if (!mActivity.getResources()
						.getString(R.string.edit_sport_item_1).equals(sport)) {
					String userSport = mActivity.getResources().getString(
							R.string.edit_sport_item_1);
					mUserInfoStore.setUserSportCusstom(userSport);
					String acnt = mUserInfoStore.getCurrentUserName(mActivity);
					mUserInfoStore.infoStore(mActivity,
							"admin_info_pref", acnt);
					Message msg = new Message();
					msg.what = UserInfoActivityBase.USERINFO_HAS_CHANGED;
					mHander.sendMessage(msg);
				}
				dismiss();
			}
		});
		selectItem_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern for item 2.
				setArrowIconVisible(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
				String sport = mUserInfoStore.getUserSportCusstom();
				if (!mActivity.getResources()
						.getString(R.string.edit_sport_item_2).equals(sport)) {
					String userSport = mActivity.getResources().getString(
							R.string.edit_sport_item_2);
					mUserInfoStore.setUserSportCusstom(userSport);
					String acnt = mUserInfoStore.getCurrentUserName(mActivity);
					mUserInfoStore.infoStore(mActivity,
							"admin_info_pref", acnt);
					Message msg = new Message();
					msg.what = UserInfoActivityBase.USERINFO_HAS_CHANGED;
					mHander.sendMessage(msg);
				}
				dismiss();
			}
		});
	}

	/**
	 * Multi-select list in which rows toggle checkboxes and only the OK button saves. The stored
	 * history is a comma-joined list of the disease strings.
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
		// The third row is made visible here; the gender layout hides it.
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
		// The OK button appears only in this mode. Checkbox 0 is hidden and checkboxes 1 to 3 are
		// shown.
		selectButton.setVisibility(View.VISIBLE);
		((CheckBox) conentView.findViewById(R.id.select_item_checkbox_0))
				.setVisibility(View.INVISIBLE);
		((CheckBox) conentView.findViewById(R.id.select_item_checkbox_1))
				.setVisibility(View.VISIBLE);
		((CheckBox) conentView.findViewById(R.id.select_item_checkbox_2))
				.setVisibility(View.VISIBLE);
		((CheckBox) conentView.findViewById(R.id.select_item_checkbox_3))
				.setVisibility(View.VISIBLE);
		// Catch initial status
		String deseaseStr = mUserInfoStore.getUserDeseaseHistory();
		// Splits the stored history at commas. For "A,C", the boxes for item_a and item_c start
		// checked.
		String[] supports = getStrings(deseaseStr);
		// Each token is compared with the three disease strings, and tokens matching none of them
		// are ignored.
		for (String support : supports) {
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
		selectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Appends a separator before each checked disease in row order. Checking rows 1
				// and 3 builds ",A,C".
				String value = new String();
				if (((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_1)).isChecked()) {
					String desease = mActivity.getResources().getString(
							R.string.edit_disease_history_item_a);
					value = value.concat(EXT_SPLIT_CHAR).concat(desease);
				}
				if (((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_2)).isChecked()) {
					String desease = mActivity.getResources().getString(
							R.string.edit_disease_history_item_b);
					value = value.concat(EXT_SPLIT_CHAR).concat(desease);
				}
				if (((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_3)).isChecked()) {
					String desease = mActivity.getResources().getString(
							R.string.edit_disease_history_item_c);
					value = value.concat(EXT_SPLIT_CHAR).concat(desease);
				}
				// Nothing is saved when the built string equals the edit_disease_history_item_0
				// text; the popup still dismisses.
				if (!mActivity
						.getResources()
						.getString(R.string.edit_disease_history_item_0)
						.equals(value)) {
					// Drops the leading separator, so ",A,C" becomes "A,C". With no box checked,
					// the empty string is saved unchanged.
					if (!value.isEmpty()) {
						value = value.substring(1);
					}
					mUserInfoStore.setUserDiseaseHistory(value);
					String acnt = mUserInfoStore.getCurrentUserName(mActivity);
					mUserInfoStore.infoStore(mActivity,
							"admin_info_pref", acnt);
					Message msg = new Message();
					msg.what = UserInfoActivityBase.USERINFO_HAS_CHANGED;
					mHander.sendMessage(msg);
				}
				dismiss();
			}

		});

		// A tap on the row flips its checkbox, then all icons are redrawn from the checkbox
		// states. No saving happens until OK.
		selectItem_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				boolean isChecked = ((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_1)).isChecked();
				((CheckBox) conentView.findViewById(R.id.select_item_checkbox_1))
						.setChecked(!isChecked);

				// getVisibles returns one visibility per SELECT_ICONS entry, in row order.
				int[] visibles = getVisibles();
				setDeseaseArrowIconVisible(visibles[0], visibles[1],
						visibles[2], visibles[3]);
			}
		});
		selectItem_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = ((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_2)).isChecked();
				((CheckBox) conentView.findViewById(R.id.select_item_checkbox_2))
						.setChecked(!isChecked);

				int[] visibles = getVisibles();
				setDeseaseArrowIconVisible(visibles[0], visibles[1],
						visibles[2], visibles[3]);
			}
		});
		selectItem_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = ((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_3)).isChecked();
				((CheckBox) conentView.findViewById(R.id.select_item_checkbox_3))
						.setChecked(!isChecked);

				int[] visibles = getVisibles();
				setDeseaseArrowIconVisible(visibles[0], visibles[1],
						visibles[2], visibles[3]);
			}
		});
		selectItem_4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = ((CheckBox) conentView
						.findViewById(R.id.select_item_checkbox_4)).isChecked();
				((CheckBox) conentView.findViewById(R.id.select_item_checkbox_4))
						.setChecked(!isChecked);
				int[] visibles = getVisibles();
				setDeseaseArrowIconVisible(visibles[0], visibles[1],
						visibles[2], visibles[3]);
			}
		});
	}

	/*
	 * get visibles of checked icon.
	 */
	private int[] getVisibles() {
		// Reports VISIBLE for each checked box and INVISIBLE otherwise. Checking boxes 1 and 3
		// gives {VISIBLE, INVISIBLE, VISIBLE, INVISIBLE}.
		int[] visibles = new int[SELECT_ICONS.length];
		for (int i = 0; i < SELECT_ICONS.length; i++) {
			visibles[i] = ((CheckBox) conentView.findViewById(SELECT_ICONS[i]))
					.isChecked() ? View.VISIBLE : View.INVISIBLE;
		}
		return visibles;
	}

	/*
	 * show popup windows to select item.
	 */
	public void showPopupWindow(View parent) {
		// Acts as a toggle: the first call shows the popup at the bottom centre of the parent's
		// window with no offset, and a call while it is showing dismisses it.
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			this.dismiss();
		}
	}

	/*
	 * Split source string to arrays of string. like "1,2,3,4" to String[] {"1","2","3","4"}
	 */
	public String[] getStrings(String str) {
		// Pattern.split drops trailing empty strings, so "A,C," gives {"A","C"}, while an empty
		// input gives one empty string.
		Pattern pat = Pattern
				.compile(EXT_SPLIT_CHAR);
		String[] resStr = pat.split(str);
		return resStr;
	}
}
