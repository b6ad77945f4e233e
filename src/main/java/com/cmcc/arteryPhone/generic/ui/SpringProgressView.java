/*
 * Plots up to seven daily values as coloured circles joined by a white line. init(cnt) sets the
 * maximum and allocates the per-day arrays; it must run before setCurrentCount, which writes into
 * them. It should also run before measuring, since onMeasure derives the spacing from maxCount.
 * setCurrentCount stores each value inverted so larger counts are drawn higher, and onDraw does
 * nothing while maxCount is 0.
 */
package com.cmcc.arteryPhone.generic.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class SpringProgressView extends View {
	private Paint mPaint;
	private static final int TOTAL_DISPLAY_DAYS = 7;
	/**
	 * Stored per day as (maxCount + 1) - value, so a set day is at least 1 and 0 means the day has
	 * no value.
	 */
	private float[] currentCount;
	private int mWidth;
	private float sectionx;
	private float sectiony;
	private float offsetx;
	private float offsety;
	/**
	 * Holds the x,y pairs of the plotted days in plot order.
	 */
	private float[] pts;
	private float maxCount = 0;
	private int[]circleColor;
	private static final int[] SECTION_COLORS = { Color.GREEN, Color.YELLOW,
			Color.RED };
	private int mHeight ;
	
	public SpringProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpringProgressView(Context context) {
		super(context);
	}

	public void init(int cnt) {
		this.maxCount = cnt;
		currentCount = new float[TOTAL_DISPLAY_DAYS];
		circleColor=new int[TOTAL_DISPLAY_DAYS];
		pts=new float[TOTAL_DISPLAY_DAYS*2];
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = 0, y = 0;
		if(maxCount==0)return;
		
		// 构造画笔
		mPaint = new Paint();
		Path linePath = new Path();
		Path circlePath = new Path();
		
		mPaint.setAntiAlias(true);
		linePath.reset();
		circlePath.reset();
		
		int i = 0;
		int index=0;
		for (; i < TOTAL_DISPLAY_DAYS; i++) {
			// Days with no stored value are skipped, and the line joins the remaining days
			// directly.
			if (currentCount[i] != 0) {
				// 设置颜色
				mPaint.setColor(circleColor[i]);
				x = i * sectionx + offsetx;
				// A larger count gives a smaller stored value and so a smaller y, which is higher
				// on screen.
				y = currentCount[i] * sectiony + offsety;
				if (index==0) {
					linePath.moveTo(x, y);
				} else {
					linePath.lineTo(x, y);
				}
				circlePath.addCircle(x, y, 25,Path.Direction.CCW);
				// Each circle (radius 25px) is drawn at once in its own colour, and the path is
				// reset so the next circle does not redraw it.
				canvas.drawPath(circlePath, mPaint);
				circlePath.reset();
				// index grows by two per plotted day, which also tells whether moveTo has already
				// run.
				pts[index++]=x;
				pts[index++]=y;
			}
		}
		
		if (index>1) {
			// 设置线的颜色
			mPaint.setStrokeWidth(2.5f);
			mPaint.setColor(Color.WHITE);
			// 设置画笔的样式
			mPaint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(linePath, mPaint);
		}	
	}

	private int dipToPx(int dip) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) ((dip >= 0 ? 1 : -1) * 0.5f + dip * scale); // 0.5f为四舍五入
	}

	public void setCurrentCount(int d, float c,int color) {
		// d is a 1-based day from 1 to 7; other values store nothing but still trigger a redraw.
		if(d>0&&d<=TOTAL_DISPLAY_DAYS) {
			// The count is clamped to [0, maxCount] and inverted: with maxCount 5, a count of 5
			// stores 1 and a count of 0 stores 6.
			this.currentCount[d - 1] = (maxCount + 1) - (c > maxCount ? maxCount : c < 0 ? 0 : c);
			circleColor[d-1]=color;
		}
		
		invalidate();
	}

	public float getMaxCount() {
		return maxCount;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 获得它的父容器为它设置的测量模式和大小
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		if (widthSpecMode == MeasureSpec.AT_MOST
				|| widthSpecMode == MeasureSpec.EXACTLY) {
			mWidth = widthSpecSize;
		} else {
			mWidth = 0;
		}
		if (heightSpecMode == MeasureSpec.AT_MOST
				|| heightSpecMode == MeasureSpec.UNSPECIFIED) {
			// With wrap_content or an unspecified height the view is 15dp tall.
			mHeight = dipToPx(15);
		} else {
			mHeight = heightSpecSize;
		}

		setMeasuredDimension(mWidth, mHeight);
		// 单位间距
		if (maxCount == 5.0f) {
			// mWidth / 8 is integer division: width 800 gives 100 - 5 = 95px per day.
			sectionx = mWidth / (TOTAL_DISPLAY_DAYS + 1) - 5.0f;
			// With maxCount 5 and height 600, each count step is 600 / 6 - 14 = 86px; if maxCount
			// is still 0 here the step is the whole height minus 10.
			sectiony = mHeight / (maxCount + 1) - 14;
			offsetx = dipToPx(48);
			offsety = dipToPx(10);
		} else {
			sectionx = mWidth / (TOTAL_DISPLAY_DAYS + 1) - 5.0f;
			sectiony = mHeight / (maxCount + 1) - 10;
			offsetx = dipToPx(48);
			offsety = dipToPx(15);
		}
	}
}
