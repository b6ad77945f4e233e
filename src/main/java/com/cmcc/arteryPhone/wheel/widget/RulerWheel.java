/*
 * mValue is the tick under the centre line, and mOffset is the leftover drag in pixels. onDraw
 * adds mOffset to every tick's x, so the ruler follows the finger between value steps.
 * onTouchEvent feeds each move to drag, which turns whole tick spacings into value steps and
 * notifies the listener. Release snaps mOffset back to 0 so the ruler rests on a tick. setValue
 * sets the value from code without notifying. The look comes from RulerWheel XML attributes read
 * once in the only constructor.
 */
package com.cmcc.arteryPhone.wheel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.cmcc.phone.R;

/**
 * A horizontal ruler read at its centre line; its value runs from 0 to a maximum. Each tick is one
 * unit: dragging the ruler to the left by one tick spacing raises the value by one, to the right
 * lowers it; it stops at 0 and at the maximum. Every tenth tick is long and numbered, every fifth
 * of middle length.
 */
public class RulerWheel extends View {

	/** Told of each value change while dragging, and when a drag starts and ends. */
	public interface OnWheelScrollListener {
		/**
		 * Called during a drag only when the clamped value actually changes; setValue does not
		 * call it.
		 */
		void onChanged(RulerWheel wheel, int oldValue, int newValue);

		void onScrollingStarted(RulerWheel wheel);

		void onScrollingFinished(RulerWheel wheel);
	}

	private int mValue;
	private int mMax;
	/**
	 * Tick spacing in pixels, 10 dp unless set in XML. It is the unit both for drawing and for
	 * turning drag distance into value steps.
	 */
	private final float mDivider;
	private final boolean mShowScaleValue;
	/**
	 * mMaxPaint draws the long ticks and their numbers, mMidPaint the fifth ticks, mMinPaint the
	 * rest and mCenterPaint the centre marker.
	 */
	private final Paint mMaxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mMidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mMinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnWheelScrollListener mListener;
	/** Distance dragged since the value last changed, in pixels. */
	private float mOffset = 0;
	private float mLastX;
	/**
	 * True from the first move of a gesture until it ends, so the start and finish callbacks each
	 * fire once per drag. A tap without movement sends neither.
	 */
	private boolean mScrolling = false;

	public RulerWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RulerWheel);
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		mDivider = a.getDimension(R.styleable.RulerWheel_line_divider, 10 * dp);
		mShowScaleValue = a.getBoolean(R.styleable.RulerWheel_showScaleValue, true);
		float lineWidth = a.getDimension(R.styleable.RulerWheel_scaleWidth, 2 * dp);
		mMaxPaint.setColor(a.getColor(R.styleable.RulerWheel_lineColorMax, Color.DKGRAY));
		mMidPaint.setColor(a.getColor(R.styleable.RulerWheel_lineColorMid, Color.GRAY));
		mMinPaint.setColor(a.getColor(R.styleable.RulerWheel_lineColorMin, Color.LTGRAY));
		mMaxPaint.setTextSize(a.getDimension(R.styleable.RulerWheel_text_Size, 14 * dp));
		mMax = a.getInt(R.styleable.RulerWheel_max_value, 100);
		// The default value is clamped to 0..mMax, which is why mMax is read first.
		mValue = Math.max(0, Math.min(mMax, a.getInt(R.styleable.RulerWheel_def_value, 0)));
		a.recycle();
		mMaxPaint.setTextAlign(Paint.Align.CENTER);
		mMaxPaint.setStrokeWidth(lineWidth);
		mMidPaint.setStrokeWidth(lineWidth);
		mMinPaint.setStrokeWidth(lineWidth);
		mCenterPaint.setColor(Color.parseColor("#E92D60"));
		mCenterPaint.setStrokeWidth(lineWidth * 1.5f);
	}

	/** Sets the maximum, then the value, which is kept within 0..max. */
	public void setValue(int current, int max) {
		mMax = max;
		mValue = Math.max(0, Math.min(max, current));
		// Drops any partial drag, so the new value is drawn exactly under the centre line.
		mOffset = 0;
		invalidate();
	}

	public int getValue() {
		return mValue;
	}

	public void setScrollingListener(OnWheelScrollListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 30 tick spacings wide and 8 high, for example 300 by 80 dp at the default 10 dp
		// spacing. resolveSize lets an exact or smaller limit from the parent win.
		setMeasuredDimension(resolveSize((int) (mDivider * 30), widthMeasureSpec),
				resolveSize((int) (mDivider * 8), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		float height = getHeight();
		// Draws ticks far enough to reach each edge, plus one spare, so a tick sliding in with
		// mOffset is already drawn. Example: width 300 px and spacing 30 px give centreX 150 and
		// half = 5 + 1 = 6, so values mValue-6 to mValue+6.
		int half = (int) (centerX / mDivider) + 1;
		for (int v = mValue - half; v <= mValue + half; v++) {
			if (v < 0 || v > mMax) {
				continue;
			}
			// Higher values sit to the right. A positive offset, from dragging right, shifts every
			// tick right.
			float x = centerX + (v - mValue) * mDivider + mOffset;
			// v is never negative here thanks to the range check. Multiples of 10 get half-height
			// lines with their number at 80% of the height, multiples of 5 get 35%, and the rest a
			// quarter.
			if (v % 10 == 0) {
				canvas.drawLine(x, 0, x, height / 2, mMaxPaint);
				if (mShowScaleValue) {
					canvas.drawText(Integer.toString(v), x, height * 0.8f, mMaxPaint);
				}
			} else if (v % 5 == 0) {
				canvas.drawLine(x, 0, x, height * 0.35f, mMidPaint);
			} else {
				canvas.drawLine(x, 0, x, height / 4, mMinPaint);
			}
		}
		// Drawn last, over the ticks and without the offset, so the marker stays fixed while the
		// ruler moves.
		canvas.drawLine(centerX, 0, centerX, height * 0.6f, mCenterPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the gesture, so a horizontal drag
				// inside a vertical scroller stays with the ruler.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScrolling) {
				mScrolling = true;
				if (mListener != null) {
					mListener.onScrollingStarted(this);
				}
			}
			// Passes only the movement since the previous event. mLastX is updated afterwards, so
			// no distance is counted twice.
			drag(event.getX() - mLastX);
			mLastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Any leftover fraction of a tick is dropped on release, so the ruler snaps to the
			// current value without changing it.
			mOffset = 0;
			invalidate();
			if (mScrolling) {
				mScrolling = false;
				if (mListener != null) {
					mListener.onScrollingFinished(this);
				}
			}
			break;
		default:
			break;
		}
		// Returning true for every action, including ACTION_DOWN, is what lets the view receive
		// the MOVE and UP events that follow.
		return true;
	}

	private void drag(float dx) {
		mOffset += dx;
		// Rounds to the nearest whole tick, so the value changes once the drag passes half a
		// spacing. Example: spacing 30 px and offset -47 px give -1.57, which rounds to -2 steps.
		// The value rises by 2 and the offset becomes -47 + 60 = 13 px.
		int steps = Math.round(mOffset / mDivider);
		if (steps != 0) {
			int old = mValue;
			// Negative steps, from dragging left, raise the value. The clamp keeps it in 0..mMax,
			// and onChanged reports the clamped value, so a long drag at an end can report fewer
			// steps than were dragged.
			mValue = Math.max(0, Math.min(mMax, mValue - steps));
			// The full step count is taken off the offset, even when the clamp used fewer of those
			// steps.
			mOffset -= steps * mDivider;
			if (mValue != old && mListener != null) {
				mListener.onChanged(this, old, mValue);
			}
		}
		// At either end, any offset that would move the ruler past the limit is discarded, so the
		// ruler cannot slide beyond 0 or the maximum. Offset toward the inside is kept.
		if ((mValue == 0 && mOffset > 0) || (mValue == mMax && mOffset < 0)) {
			mOffset = 0;
		}
		invalidate();
	}
}
