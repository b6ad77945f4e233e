/*
 * Turns finger drags on a vertical list of adapter items into changes of the current index. Each
 * move goes to drag(), which adds it to mOffset, turns every whole row height into a step of
 * mCurrentItem and keeps the remainder so rows stay under the finger. onDraw paints the rows
 * shifted by that offset. setCurrentItem, onDraw and drag all pass indexes through bound(), so
 * mCurrentItem stays within the adapter's range. Release drops the remaining offset, so the wheel
 * snaps to the item already chosen during the drag.
 */
package com.cmcc.arteryPhone.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker showing five items of its adapter, the current one in the middle band. Dragging
 * moves one item per item height: down shows earlier items, up later ones. A cyclic wheel wraps
 * around its ends, any other stops at them. Listeners hear when a drag starts and ends.
 */
public class WheelView extends View {
	/**
	 * Height is measured for five rows, and onDraw paints one extra row above and below so that
	 * rows sliding in during a drag appear.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * The size is scaled by scaledDensity, and each row is twice the text size, truncated to int.
	 * For example, 20 sp at density 2 gives 40 px text and 80 px rows, so the view is 400 px tall.
	 */
	private static final int TEXT_SIZE_SP = 20;

	private WheelAdapter mAdapter;
	/**
	 * Stays unchanged while the adapter is null or empty, because setCurrentItem returns early
	 * then.
	 */
	private int mCurrentItem = 0;
	private boolean mCyclic = false;
	private String mLabel;
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Paint mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBandPaint = new Paint();
	private final int mItemHeight;
	/** Distance dragged since the current item last changed, in pixels. */
	private float mOffset = 0;
	private float mLastY;
	/**
	 * Set on the first move and cleared on release, so each started call is paired with one
	 * finished call.
	 */
	private boolean mScrolling = false;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TEXT_SIZE_SP * context.getResources().getDisplayMetrics().scaledDensity;
		mItemHeight = (int) (textSize * 2);
		mItemPaint.setTextSize(textSize);
		mItemPaint.setColor(Color.GRAY);
		mItemPaint.setTextAlign(Paint.Align.CENTER);
		mValuePaint.setTextSize(textSize);
		mValuePaint.setColor(Color.parseColor("#1DAAF1"));
		mValuePaint.setFakeBoldText(true);
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		mBandPaint.setColor(Color.parseColor("#E8F4FC"));
	}

	/**
	 * Re-applies the current index so it is bounded into the new item count and any offset is
	 * cleared.
	 */
	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		setCurrentItem(mCurrentItem);
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		mLabel = label;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** An index past the ends wraps round on a cyclic wheel and stops at the end on any other. */
	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count <= 0) {
			return;
		}
		mCurrentItem = bound(index, count);
		mOffset = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Leaves room for four characters plus one row height. The label is centred to the right
		// of the items, so the width grows by twice the label's width to keep the items centred.
		float width = mItemPaint.measureText("0000") + mItemHeight;
		if (mLabel != null) {
			width += mValuePaint.measureText(mLabel) * 2;
		}
		setMeasuredDimension(resolveSize((int) width, widthMeasureSpec),
				resolveSize(VISIBLE_ITEMS * mItemHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		// The band is painted before the adapter check, so it shows even when there are no items.
		canvas.drawRect(0, centerY - mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mBandPaint);
		if (mAdapter == null || mAdapter.getItemsCount() <= 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		// Half of ascent plus descent, which is usually negative; subtracting it centres each text
		// vertically on its row line.
		float baseline = (mItemPaint.descent() + mItemPaint.ascent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = bound(index, count);
			} else if (index < 0 || index >= count) {
				continue;
			}
			// Row i sits i row heights from the centre, moved by the drag offset; a positive
			// offset moves the rows down.
			float y = centerY + i * mItemHeight + mOffset - baseline;
			canvas.drawText(mAdapter.getItem(index), getWidth() / 2f, y, i == 0 ? mValuePaint : mItemPaint);
		}
		if (mLabel != null) {
			float x = getWidth() / 2f + mValuePaint.measureText("0000") / 2 + mValuePaint.measureText(mLabel) / 2;
			canvas.drawText(mLabel, x, centerY - baseline, mValuePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		// Keeps a scrolling parent from taking over this gesture.
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The start notice fires on the first move, so a tap without movement notifies no
			// listener.
			if (!mScrolling) {
				mScrolling = true;
				for (OnWheelScrollListener l : mScrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			drag(event.getY() - mLastY);
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The leftover offset is dropped without animation, because the item was already
			// chosen while dragging.
			mOffset = 0;
			invalidate();
			if (mScrolling) {
				mScrolling = false;
				for (OnWheelScrollListener l : mScrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
			break;
		default:
			break;
		}
		// Consuming every event, including DOWN, keeps the later MOVE and UP events coming to this
		// view.
		return true;
	}

	/** The index wrapped (cyclic wheel) or clamped (any other) into 0..count-1. */
	private int bound(int index, int count) {
		// Callers must pass a positive count. The double modulo handles Java's negative
		// remainders: index -1 with count 10 gives -1, then 9. A non-cyclic wheel clamps instead,
		// so 12 becomes 9.
		return mCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
	}

	private void drag(float dy) {
		int count = mAdapter.getItemsCount();
		mOffset += dy;
		// Worked case with 80 px rows: an offset of 50 rounds to one step, the current item drops
		// by one and the offset becomes -30. So a drag of more than half a row changes the item.
		int steps = Math.round(mOffset / mItemHeight);
		if (steps != 0) {
			mCurrentItem = bound(mCurrentItem - steps, count);
			mOffset -= steps * mItemHeight;
		}
		// On a non-cyclic wheel, a drag past the first or last item is cancelled. bound may
		// already have clamped the step: at item 0, an offset of 100 leaves 20, which this line
		// sets to zero.
		if (!mCyclic && ((mCurrentItem == 0 && mOffset > 0) || (mCurrentItem == count - 1 && mOffset < 0))) {
			mOffset = 0;
		}
		invalidate();
	}
}
