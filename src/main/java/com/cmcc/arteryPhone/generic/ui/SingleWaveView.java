/*
 * Draws one waveform as a white polyline. setData resamples the input by linear interpolation to
 * wave_size points, keeps the first wave_size - 1 and redraws. onDraw maps each nonzero sample i
 * to (offsetx + multi_x * i, offsety + multi_y * value). onMeasure resets offsetx and offsety each
 * time, so it overwrites the offsets from setMulti_Y; setMulti_Y must come before setData because
 * wave_size sets the resample length.
 */
package com.cmcc.arteryPhone.generic.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class SingleWaveView extends View
{

	private Paint mPaint;
	private float[] wave;
	private int wave_size = 190;
	private float multi_y = 1.4f;
	private float multi_x = 4.0f;
	private float offsetx;
	private float offsety;
	private int waveLength = 0;
	private int mWidth;
	private int mHeight;

	public SingleWaveView(Context context)
	{
		super(context);
	}

	public SingleWaveView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SingleWaveView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * 根据设备尺寸设置波形的点数、缩放和偏移
	 * @param scale 屏幕密度
	 */
	public void setMulti_Y(int scale)
	{
		// Only 480, 320 and 160 change anything; any other value leaves the current settings.
		// offsety is derived from the mHeight of the last measure and is 0 before the first one.
		if(scale==480)
		{
			wave_size = 190;
			multi_y = (float) 2.6;
			multi_x = (float) 4.0;
			offsetx=150;
			offsety=mHeight/6;
		}
		if(scale==320)
		{
			wave_size = 150;
			multi_y = (float) 1.6;
			multi_x = (float) 2.7;
			offsetx=150;
			offsety=mHeight/4;
		}
		if(scale==160)
		{
			wave_size = 120;
			multi_y = (float) 1.2;
			multi_x = (float) 2.2;
			offsetx=120;
			offsety=mHeight/3;
		}
	}

	/**
	 * 传递波形和数据
	 * @param wave 左罗点的数组
	 * @param len 左罗图点数
	 */
	public void setData(double[] wave, int len)
	{
		// A len of 0 or less is ignored and leaves the previous wave.
		if (len > 0)
		{
			waveLength = len;
			this.wave = new float[wave_size - 1];
			double[] tmp = new double[wave_size];
			// N = len - 1, so the last input sample is never read.
			Resample(wave, len - 1, tmp, wave_size);

			for (int i = 0; i < wave_size - 1; i++)
			{
				this.wave[i] = (float) tmp[i];
			}
			invalidate();
		}
	}

	/**
	 * 重定位
	 * @param y 原始左罗图
	 * @param N 原始长度-1
	 * @param u 重定位后的数组
	 * @param Ni 重定位后的长度
	 */
	private void Resample(double[] y, int N, double[] u, int Ni)
	{
		// The step h spreads Ni points over indices 0..N-1. Example: len 381 gives N 380 and Ni
		// 190, so h = 379 / 189 ≈ 2.005. Point 1 then falls at x ≈ 2.005 and mixes y[2] and y[3].
		double d = N;
		double h = (d - 1) * 1.0 / (Ni - 1);
		u[0] = y[0];
		u[Ni - 1] = y[N - 1];
		// For the largest i, x = (Ni - 2) * h stays below N - 1, so R never exceeds N - 1 and y
		// needs only N elements.
		for (int i = 1; i < Ni - 1; i++)
		{
			double x = i * h;
			int L = (int) Math.floor(x);
			int R = L + 1;
			double a = x - L;
			double b = 1 - a;
			u[i] = b * y[L] + a * y[R];
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The length is taken from the resampled array, not from the len passed to setData.
		waveLength = null == wave ? 0 : wave.length;
		if (waveLength > 0)
		{
			Path path = new Path();
			// 构造画笔
			mPaint = new Paint();
			// 消除锯齿
			mPaint.setAntiAlias(true);
			// 设置颜色
			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(4F);
			// 设置画笔的样式为空心
			mPaint.setStyle(Paint.Style.STROKE);
			path.reset();

			// 跳过开头的零值点，起点取第一个非零点的下一个点；全为零时起点取最后一点
			int i = 0;
			while (i < waveLength - 1 && wave[i++] == 0);
			System.out.println("offsetx:" + offsetx + ",offsety:" + offsety);
			// The path starts at x = offsetx whatever i is, so the first segment runs from the
			// left margin to sample i.
			path.moveTo(offsetx, offsety + multi_y * wave[i]);
			for (; i < waveLength; i++)
			{
				// Zero samples are skipped, so the line bridges straight across them.
				if (wave[i] != 0)
				{
					path.lineTo(offsetx + multi_x * i, offsety + multi_y * wave[i]);
				}
			}
			canvas.drawPath(path, mPaint);
		}
	}

	private int dipToPx(int dip)
	{
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Rounds half away from zero: 15dp at density 1.5 gives 22.5 + 0.5 = 23px.
		return (int) ((dip >= 0 ? 1 : -1) * 0.5f + dip * scale); // 0.5f为四舍五入
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		// 获得它的父容器为它设置的测量模式和大小
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// With an UNSPECIFIED width the view measures 0 wide.
		if (widthSpecMode == MeasureSpec.AT_MOST || widthSpecMode == MeasureSpec.EXACTLY)
		{
			mWidth = widthSpecSize;
		} else
		{
			mWidth = 0;
		}
		// Both branches give half the height the parent offers, in every mode.
		if (heightSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.UNSPECIFIED)
		{
			mHeight = heightSpecSize / 2;
		} else
		{
			mHeight = heightSpecSize / 2;
		}

		setMeasuredDimension(mWidth, mHeight);

		// These reset the offsets on every measure and replace any values set by setMulti_Y.
		offsetx = 150;
		offsety = mHeight / 8;
	}
}
