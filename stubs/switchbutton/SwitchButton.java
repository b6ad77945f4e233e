/* Stand-in for switchbutton.SwitchButton, a third-party toggle widget (kyleduo's SwitchButton kept under this
 * package; not on Maven Central). Own code written from its callers: a CompoundButton (click toggles, setChecked
 * tells the OnCheckedChangeListener on a change) drawn as a plain rounded track with a thumb, the track coloured
 * by the checked state. It reads the ksw* attributes of R.styleable.SwitchButton for colours, sizes and texts;
 * the drawables and the animation attributes (kswThumbDrawable, kswBackDrawable, kswFadeBack,
 * kswAnimationDuration) are not used: the thumb moves at once. */
package switchbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.cmcc.phone.R;

public class SwitchButton extends CompoundButton {

    private static final int[] CHECKED = {android.R.attr.state_checked};
    private static final int[] UNCHECKED = {};

    private final int mBackOn, mBackOff, mThumbOn, mThumbOff;
    private final float mThumbWidth, mThumbHeight, mThumbRadius, mBackRadius, mRatio, mTextMarginH;
    private final RectF mMargin = new RectF();
    private final CharSequence mTextOn, mTextOff;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float dp = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton, defStyle, 0);
        int tint = a.getColor(R.styleable.SwitchButton_kswTintColor, Color.rgb(52, 170, 220));
        ColorStateList back = a.getColorStateList(R.styleable.SwitchButton_kswBackColor);
        ColorStateList thumb = a.getColorStateList(R.styleable.SwitchButton_kswThumbColor);
        // A single colour given for the track is its checked colour; unchecked stays grey.
        mBackOn = back != null ? back.getColorForState(CHECKED, tint) : tint;
        mBackOff = back != null && back.isStateful() ? back.getColorForState(UNCHECKED, Color.LTGRAY) : Color.LTGRAY;
        mThumbOn = thumb != null ? thumb.getColorForState(CHECKED, Color.WHITE) : Color.WHITE;
        mThumbOff = thumb != null ? thumb.getColorForState(UNCHECKED, Color.WHITE) : Color.WHITE;
        float margin = a.getDimension(R.styleable.SwitchButton_kswThumbMargin, 2 * dp);
        mMargin.set(a.getDimension(R.styleable.SwitchButton_kswThumbMarginLeft, margin),
                a.getDimension(R.styleable.SwitchButton_kswThumbMarginTop, margin),
                a.getDimension(R.styleable.SwitchButton_kswThumbMarginRight, margin),
                a.getDimension(R.styleable.SwitchButton_kswThumbMarginBottom, margin));
        mThumbWidth = a.getDimension(R.styleable.SwitchButton_kswThumbWidth, 20 * dp);
        mThumbHeight = a.getDimension(R.styleable.SwitchButton_kswThumbHeight, 20 * dp);
        mThumbRadius = a.getDimension(R.styleable.SwitchButton_kswThumbRadius,
                Math.min(mThumbWidth, mThumbHeight) / 2);
        mBackRadius = a.getDimension(R.styleable.SwitchButton_kswBackRadius,
                mThumbRadius + Math.min(mMargin.top, mMargin.bottom));
        mRatio = a.getFloat(R.styleable.SwitchButton_kswBackMeasureRatio, 1.8f);
        mTextOn = a.getText(R.styleable.SwitchButton_kswTextOn);
        mTextOff = a.getText(R.styleable.SwitchButton_kswTextOff);
        mTextMarginH = a.getDimension(R.styleable.SwitchButton_kswTextMarginH, 2 * dp);
        a.recycle();
        setClickable(true);
        setFocusable(true);
    }

    /** Width of the track: the thumb and beside it room for the longer text, at least thumb width x ratio. */
    private float trackWidth() {
        mPaint.setTextSize(getTextSize());
        float text = Math.max(textWidth(mTextOn), textWidth(mTextOff));
        float inner = Math.max(mThumbWidth * mRatio, text > 0 ? mThumbWidth + text + 2 * mTextMarginH : 0);
        return inner + mMargin.left + mMargin.right;
    }

    private float textWidth(CharSequence s) {
        return s == null ? 0 : mPaint.measureText(s, 0, s.length());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) Math.ceil(trackWidth()) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(mThumbHeight + mMargin.top + mMargin.bottom) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean on = isChecked();
        float trackH = mThumbHeight + mMargin.top + mMargin.bottom;
        float left = getPaddingLeft();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - trackH) / 2;
        float right = Math.min(left + trackWidth(), getWidth() - getPaddingRight());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(on ? mBackOn : mBackOff);
        if (!isEnabled()) mPaint.setAlpha(128);
        mRect.set(left, top, right, top + trackH);
        canvas.drawRoundRect(mRect, mBackRadius, mBackRadius, mPaint);

        float thumbLeft = on ? right - mMargin.right - mThumbWidth : left + mMargin.left;
        mPaint.setColor(on ? mThumbOn : mThumbOff);
        mRect.set(thumbLeft, top + mMargin.top, thumbLeft + mThumbWidth, top + mMargin.top + mThumbHeight);
        canvas.drawRoundRect(mRect, mThumbRadius, mThumbRadius, mPaint);

        // The text of the state stands in the free part of the track, beside the thumb.
        CharSequence text = on ? mTextOn : mTextOff;
        if (text != null && text.length() > 0) {
            mPaint.setColor(getCurrentTextColor());
            mPaint.setTextSize(getTextSize());
            mPaint.setTextAlign(Paint.Align.CENTER);
            float cx = on ? (left + thumbLeft) / 2 : (mRect.right + right) / 2;
            float cy = top + trackH / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
            canvas.drawText(text, 0, text.length(), cx, cy, mPaint);
        }
    }
}
