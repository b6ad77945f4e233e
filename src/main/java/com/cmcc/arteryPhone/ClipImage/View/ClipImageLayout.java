/*
 * Lets the user frame a picture for cropping. A full-size ImageView draws the drawable through one
 * shared Matrix: the first layout sets it so the picture covers the frame, and pinch and drag
 * gestures then change it. The square frame is recomputed from the current size on every draw and
 * every clip, and the area outside it is dimmed over the picture.
 */
package com.cmcc.arteryPhone.ClipImage.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Shows a picture under a square frame; the user moves it with one finger and zooms it with two.
 * The picture first fills the frame, centred. clip() returns the part inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {
	private final ImageView mImageView;
	private final Matrix mMatrix = new Matrix();
	private final Paint mMaskPaint = new Paint();
	private final Paint mBorderPaint = new Paint();
	private final ScaleGestureDetector mScaleDetector;
	private final int mFramePadding;
	/**
	 * True once the initial fit is applied, so later layout passes don't undo the user's zoom and
	 * pan. setClipImageDrawable clears it so that a new drawable is fitted again.
	 */
	private boolean mFitted = false;
	private float mLastX;
	private float mLastY;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mFramePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMaskPaint.setColor(Color.argb(0xAA, 0, 0, 0));
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				mImageView.setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	public void setClipImageDrawable(Drawable drawable) {
		mImageView.setImageDrawable(drawable);
		mFitted = false;
		requestLayout();
	}

	/** The square frame: as wide as the view less a margin each side, centred. */
	private Rect getFrame() {
		// The side is the smaller of the width less padding on both sides and the full height.
		// Example: a 1080x1500 view with 60 px padding gives side 960, left 60 and top 270.
		int side = Math.min(getWidth() - 2 * mFramePadding, getHeight());
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Drawable d = mImageView.getDrawable();
		if (mFitted || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
			return;
		}
		Rect frame = getFrame();
		// Taking the larger ratio makes the picture cover the frame in both directions. For
		// example, a 600 px frame and a 1200x800 image give max(0.5, 0.75) = 0.75, so the picture
		// is 900x600. The translate centres it in the view, which is also the frame's centre.
		float scale = Math.max(frame.width() / (float) d.getIntrinsicWidth(),
				frame.height() / (float) d.getIntrinsicHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
				(getHeight() - d.getIntrinsicHeight() * scale) / 2);
		mImageView.setImageMatrix(mMatrix);
		mFitted = true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Rect f = getFrame();
		canvas.drawRect(0, 0, getWidth(), f.top, mMaskPaint);
		canvas.drawRect(0, f.bottom, getWidth(), getHeight(), mMaskPaint);
		canvas.drawRect(0, f.top, f.left, f.bottom, mMaskPaint);
		canvas.drawRect(f.right, f.top, getWidth(), f.bottom, mMaskPaint);
		canvas.drawRect(f, mBorderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event reaches the scale detector first. A one-finger move pans only while no pinch
		// is in progress, and the last position is updated on every move so the next pan step is
		// measured from the latest finger position. Returning true keeps the rest of the gesture
		// coming here.
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				mImageView.setImageMatrix(mMatrix);
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		default:
			break;
		}
		return true;
	}

	/** The picture as it shows inside the frame, at screen size. */
	public Bitmap clip() {
		// The image view alone is drawn into a bitmap the size of this layout, and the frame's
		// rectangle is cut from it. The mask and border come from this layout's dispatchDraw, so
		// they are not in the result.
		Bitmap all = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		mImageView.draw(new Canvas(all));
		Rect f = getFrame();
		return Bitmap.createBitmap(all, f.left, f.top, f.width(), f.height());
	}
}
