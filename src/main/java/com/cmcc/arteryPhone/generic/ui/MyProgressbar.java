/*
 * A horizontal progress bar view drawn on a rounded, half-transparent background. The constructor
 * reads colours, sizes, max, a title flag, a style and a title from the RoundProgressBar
 * styleable. onDraw scales the bar to progress/max and draws it in one of two ways: STROKE draws
 * an outlined bar, and FILL draws one or two filled bars after the title with their value texts.
 * It then draws the title on top. setProgress is synchronized, clamps to max and calls
 * postInvalidate, so it can be called off the UI thread; the other setters only store values and
 * wait for the next redraw.
 */
package com.cmcc.arteryPhone.generic.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.cmcc.phone.R;

public class MyProgressbar extends View
{

	/**
	 * 画笔对象的引用
	 */
	private Paint paint = new Paint();

	/**
	 * 第一条进度的颜色
	 */
	private int roundColor;

	/**
	 * 第二条进度的颜色
	 */
	private int roundProgressColor;

	/**
	 * 文字的颜色
	 */
	private int textColor;

	/**
	 * 文字的大小
	 */
	private float textSize;

	/**
	 * 画笔的宽度
	 */
	private float roundWidth;

	/**
	 * 进度值
	 */
	private int progress;

	/**
	 * 最大进度
	 */
	private int max;

	/**
	 * 是否显示标题
	 */
	private boolean textIsDisplayable;

	/**
	 * 进度的风格，实心或者空心
	 */
	private int style;
	/**
	 * Values for style: STROKE outlines the progress bar, and FILL draws filled bars with value
	 * texts.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	/**
	 * 进度条标题
	 */
	private String barTitleText;

	/**
	 * 进度条值text1
	 */
	private String barValText1;
	private String barValText2;

	public MyProgressbar(Context context)
	{
		this(context, null);
	}

	public MyProgressbar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MyProgressbar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// 获取自定义属性和默认值
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

		// The indices are positions in the RoundProgressBar styleable array, and the second
		// argument is used when the attribute is absent; the dimension defaults are raw pixels.
		roundColor = mTypedArray.getColor(0, Color.RED);
		roundProgressColor = mTypedArray.getColor(1, Color.GREEN);
		textColor = mTypedArray.getColor(3, Color.GREEN);
		textSize = mTypedArray.getDimension(4, 10);
		roundWidth = mTypedArray.getDimension(2, 5);
		max = mTypedArray.getInteger(5, 100);
		textIsDisplayable = mTypedArray.getBoolean(6, true);
		style = mTypedArray.getInt(7, 0);
		barTitleText = mTypedArray.getString(8);

		// The TypedArray goes back to the system here, so no attribute may be read after this
		// line.
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		Rect totalRect = new Rect();

		int centre = getWidth() / 2; // 获取中心的x坐标
		// The radius keeps a stroke of roundWidth inside the half width: width 200 and roundWidth
		// 5 give centre 100 and radius (int) 97.5 = 97.
		int radius = (int) (centre - roundWidth / 2);

		// 画背景
		paint.setColor(0x80000000);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true); // 消除锯齿

		getDrawingRect(totalRect);
		RectF r = new RectF(totalRect.top, totalRect.left, totalRect.right, totalRect.bottom);
		// The background covers the whole drawing rect with 15px corners, before any bar, so bars
		// and text are painted over it.
		canvas.drawRoundRect(r, 15, 15, paint); // 绘制背景

		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		// The text size and bold typeface set here are what measureText uses below, so namewidth
		// matches the title drawn at the end.
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体

		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor); // 设置进度的颜色
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		// Appending "" lets a null title be measured without a NullPointerException, and the extra
		// 20px is the gap between the title and where the FILL bars start.
		float namewidth = paint.measureText(barTitleText+"") + 20;

		switch (style)
		{
		case STROKE:
		{
			paint.setStyle(Paint.Style.STROKE);
			RectF r1 = new RectF();
			// Multiplying before dividing keeps small ratios from truncating to 0. For example,
			// width 400, progress 30 and max 100 give a right edge of 120. A max of 0 gives an
			// empty bar.
			r1.set(totalRect.top, totalRect.left, (max == 0 ? 0 : totalRect.width() * progress / max), totalRect.height());
			canvas.drawRoundRect(r1, 15, 15, paint); // 绘制进度
			break;
		}
		case FILL:
		{
			paint.setStyle(Paint.Style.FILL);
			// In FILL style nothing but the background is drawn while progress or max is 0.
			if (0 != progress && 0 != max)
			{
				RectF r1 = new RectF();
				// The first bar runs from just past the title to the progress point: width 600,
				// progress 50 and max 100 put the right edge at 300.
				r1.set(totalRect.top + namewidth, totalRect.left, (totalRect.width() * progress / max), totalRect.height());
				float w = paint.measureText(barValText1 + "");
				canvas.drawRoundRect(r1, 15, 15, paint); // 绘制第一条进度
				// 第一条进度的文字
				paint.setColor(textColor);
				paint.setStyle(Paint.Style.FILL);
				paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
				// 黄色背景上改用深色文字
				if (((roundColor & 0x00FFFFFF) == 0x00FFFF00))
				{
					paint.setColor(0xf0000000);
				}
				// Adding half the text size to the bar's centre puts the text baseline so the text
				// sits roughly centred in the bar, 20px in from the bar's start.
				canvas.drawText(barValText1 + "", namewidth + 20, r1.centerY() + textSize / 2, paint); // 画出进度值

				// The second bar and its text are drawn only when barValText2 is non-null and
				// non-empty.
				if (barValText2 != null && !barValText2.isEmpty())
				{
					// 第二条进度条
					paint.setColor(roundProgressColor);
					paint.setStyle(Paint.Style.FILL);
					// The second bar starts 200px right of the first and ends at the same progress
					// point, so it overlaps the first bar's right part.
					r1.set(totalRect.top + namewidth + 200, totalRect.left, (totalRect.width() * progress / max), totalRect.height());
					canvas.drawRoundRect(r1, 15, 15, paint); // 绘制第二条进度

					paint.setColor(textColor);
					paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
					if (((roundProgressColor & 0x00FFFFFF) == 0x00FFFF00))
					{
						paint.setColor(0xf0000000);
					}
					canvas.drawText(barValText2, namewidth + 220, r1.centerY() + textSize / 2, paint); // 画出进度值
				}

			}
			break;
		}
		default:
			break;
		}

		// The title comes last so it lies on top of the bars, and it is hidden while progress is
		// 0.
		if (textIsDisplayable && 0 != progress)
		{
			paint.setColor(Color.WHITE);
			paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
			canvas.drawText(barTitleText + "", totalRect.left + 5, totalRect.centerY() + textSize / 2, paint); // 画出标题
		}
	}

	public synchronized int getMax()
	{
		return max;
	}

	/**
	 * 设置进度的最大值
	 */
	public synchronized void setMax(int max)
	{
		// Zero is accepted and gives an empty bar in onDraw; the current progress is neither
		// rescaled nor redrawn here.
		if (max < 0)
		{
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 设置进度值1
	 */
	public synchronized void setValText1(String name)
	{
		// No redraw happens here; the text shows at the next draw, for example after setProgress.
		this.barValText1 = name;
	}

	/**
	 * 设置进度值2
	 */
	public synchronized void setValText2(String name)
	{
		// Null or empty hides the second bar in FILL style.
		this.barValText2 = name;
	}

	/**
	 * 获取进度.需要同步
	 */
	public synchronized int getProgress()
	{
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
	 */
	public synchronized void setProgress(int progress)
	{
		if (progress < 0)
		{
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Values above max are clamped: with max 100, setProgress(150) stores 100.
		if (progress > max)
		{
			progress = max;
		}
		if (progress <= max)
		{
			this.progress = progress;
			// postInvalidate schedules onDraw on the UI thread, which lets worker threads report
			// progress.
			postInvalidate();
		}

	}

	public int getCricleColor()
	{
		return roundColor;
	}

	/**
	 * This colour is used for the STROKE outline and the first FILL bar; the view is not redrawn
	 * here.
	 */
	public void setCricleColor(int cricleColor)
	{
		this.roundColor = cricleColor;
	}

	public int getCricleProgressColor()
	{
		return roundProgressColor;
	}

	/**
	 * Used only for the second FILL bar.
	 */
	public void setCricleProgressColor(int cricleProgressColor)
	{
		this.roundProgressColor = cricleProgressColor;
	}

	public int getTextColor()
	{
		return textColor;
	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}

	public float getTextSize()
	{
		return textSize;
	}

	public void setTextSize(float textSize)
	{
		this.textSize = textSize;
	}

	public float getRoundWidth()
	{
		return roundWidth;
	}

	/**
	 * Used as the stroke width of the background and the bars.
	 */
	public void setRoundWidth(float roundWidth)
	{
		this.roundWidth = roundWidth;
	}
}
