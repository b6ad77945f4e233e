/*
 * A side menu that takes over an activity's window. attachToActivity moves the page's root view
 * into this layout, whose inflated content holds the background and the left and right menus
 * beneath it. Opening shows one menu and scales and shifts the page and its shadow; closing
 * restores them. dispatchTouchEvent opens a menu on a long enough horizontal swipe, unless the
 * swipe starts on an ignored view or that direction is disabled. A tap on the shrunken page closes
 * the menu, and the listener hears each change of open state.
 */
package com.cmcc.arteryPhone.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cmcc.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边菜单：挂到Activity的窗口上，打开时把页面缩小并移向一侧，露出菜单。
 */
public class ResideMenu extends FrameLayout {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	/**
	 * 打开菜单时页面移出的宽度比例
	 */
	private static final float CONTENT_OFFSET = 0.6f;

	private ImageView mBackground;
	private ImageView mShadow;
	private View mLeftMenu;
	private View mRightMenu;
	private LinearLayout mLeftItems;
	private LinearLayout mRightItems;
	private LinearLayout mInfoLayout;

	private View mContentView;
	private OnMenuListener mMenuListener;
	private float mScaleValue = 0.5f;
	private boolean mIsOpened = false;

	/**
	 * Directions, as DIRECTION_LEFT or DIRECTION_RIGHT, that a swipe may not open. A direct call
	 * to openMenu ignores this list.
	 */
	private List<Integer> mDisabledDirections = new ArrayList<Integer>();
	private List<View> mIgnoredViews = new ArrayList<View>();

	// 滑动手势
	private float mDownX;
	private float mDownY;
	private boolean mDownOnIgnored;
	private boolean mSwiped;

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	public ResideMenu(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.residemenu, this);
		mBackground = (ImageView) findViewById(R.id.iv_background);
		mShadow = (ImageView) findViewById(R.id.iv_shadow);
		mLeftMenu = findViewById(R.id.rl_left_menu);
		mRightMenu = findViewById(R.id.rl_right_menu);
		mLeftItems = (LinearLayout) findViewById(R.id.layout_left_menu);
		mRightItems = (LinearLayout) findViewById(R.id.layout_right_menu);
		mInfoLayout = (LinearLayout) findViewById(R.id.layout_info);
	}

	/**
	 * 把Activity窗口原有的页面移入菜单之上，菜单本身放在窗口最底层。
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// Child 0 of the decor view is the window's current content root. It is re-parented here,
		// and this menu goes back in at index 0, so the decor again has a root that now wraps the
		// page.
		mContentView = decor.getChildAt(0);
		decor.removeView(mContentView);
		addView(mContentView);
		decor.addView(this, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setBackground(int resId) {
		mBackground.setImageResource(resId);
	}

	public void setMenuListener(OnMenuListener listener) {
		mMenuListener = listener;
	}

	/**
	 * @param scaleValue 菜单打开时页面缩放的比例
	 */
	public void setScaleValue(float scaleValue) {
		mScaleValue = scaleValue;
	}

	/**
	 * 禁止用滑动手势打开该方向的菜单。
	 */
	public void setDirectionDisable(int direction) {
		if (!mDisabledDirections.contains(direction)) {
			mDisabledDirections.add(direction);
		}
	}

	public void addMenuItem(ResideMenuItem item, int direction) {
		if (direction == DIRECTION_LEFT) {
			mLeftItems.addView(item);
		} else {
			mRightItems.addView(item);
		}
	}

	public void addMenuInfo(ResideMenuInfo info) {
		mInfoLayout.addView(info);
	}

	/**
	 * 在这些View上的滑动不会打开菜单(如可左右翻页的ViewPager)。
	 */
	public void addIgnoredView(View v) {
		mIgnoredViews.add(v);
	}

	public void clearIgnoredViewList() {
		mIgnoredViews.clear();
	}

	public void openMenu(int direction) {
		int width = getWidth();
		mLeftMenu.setVisibility(direction == DIRECTION_LEFT ? View.VISIBLE : View.GONE);
		mRightMenu.setVisibility(direction == DIRECTION_LEFT ? View.GONE : View.VISIBLE);
		// Example: on a menu 1000 px wide, opening left shifts the page 600 px right and opening
		// right shifts it 600 px left, while mScaleValue shrinks it around its centre.
		float offset = (direction == DIRECTION_LEFT ? 1 : -1) * width * CONTENT_OFFSET;
		moveContent(mScaleValue, offset);
		mShadow.setVisibility(View.VISIBLE);
		// The listener fires only on the change from closed to open, so opening the other side
		// while the menu is open switches menus without a callback.
		if (!mIsOpened) {
			mIsOpened = true;
			if (mMenuListener != null) {
				mMenuListener.openMenu();
			}
		}
	}

	public void closeMenu() {
		// Closing an already closed menu does nothing and does not notify the listener.
		if (!mIsOpened) {
			return;
		}
		moveContent(1.0f, 0);
		mShadow.setVisibility(View.GONE);
		mLeftMenu.setVisibility(View.GONE);
		mRightMenu.setVisibility(View.GONE);
		mIsOpened = false;
		if (mMenuListener != null) {
			mMenuListener.closeMenu();
		}
	}

	private void moveContent(float scale, float offset) {
		// The shadow gets the same scale and shift as the page, so it stays aligned behind it.
		for (View v : new View[] { mContentView, mShadow }) {
			if (v != null) {
				v.setScaleX(scale);
				v.setScaleY(scale);
				v.setTranslationX(offset);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			mDownOnIgnored = isOnIgnoredView(ev);
			mSwiped = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getRawX() - mDownX;
			float dy = ev.getRawY() - mDownY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// A swipe opens a menu only when the menu is closed and the swipe did not start on an
			// ignored view. It must not have been handled already in this gesture, must be longer
			// than three touch slops (24 px with an 8 px slop) and must be more horizontal than
			// vertical. Returning true keeps that move from reaching the page.
			if (!mIsOpened && !mDownOnIgnored && !mSwiped && Math.abs(dx) > slop * 3
					&& Math.abs(dx) > Math.abs(dy)) {
				// 向右滑露出左边的菜单，向左滑露出右边的菜单
				int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
				if (!mDisabledDirections.contains(direction)) {
					mSwiped = true;
					openMenu(direction);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// mSwiped stops the release of the opening swipe from closing the menu again. All
			// other touches still reach the children.
			if (mIsOpened && !mSwiped && isOnContent(ev)) {
				// 菜单打开时点击页面关闭菜单
				closeMenu();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isOnIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View v : mIgnoredViews) {
			v.getGlobalVisibleRect(rect);
			// Raw screen coordinates are compared with each view's global visible rectangle, so
			// the check works for views at any depth in the hierarchy.
			if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}

	private boolean isOnContent(MotionEvent ev) {
		if (mContentView == null) {
			return false;
		}
		// This is the left edge of the page after scaling around its centre, plus its translation.
		// For example, width 1000, scale 0.5 and shift 600 give left = 0 + 600 + 250 = 850 and
		// right = 1350, so only taps from x 850 rightwards count. Only x is tested.
		float left = mContentView.getLeft() + mContentView.getTranslationX()
				+ mContentView.getWidth() * (1 - mContentView.getScaleX()) / 2;
		float right = left + mContentView.getWidth() * mContentView.getScaleX();
		return ev.getX() >= left && ev.getX() <= right;
	}
}
