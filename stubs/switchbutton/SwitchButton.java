/* Stand-in for switchbutton.SwitchButton, a third-party toggle widget (kyleduo's SwitchButton kept under this
 * package; not on Maven Central). Own code written from its callers: a CompoundButton (click toggles, setChecked
 * tells the OnCheckedChangeListener on a change) drawn as a plain rounded track with a white thumb, the track
 * coloured by the checked state. Of the ksw* attributes of R.styleable.SwitchButton it reads those the layouts
 * set (kswBackColor, kswTextOn, kswTextOff); sizes are fixed and the thumb moves at once. */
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

    private static final int TINT = Color.rgb(52, 170, 220);
    private static final float RATIO = 1.8f;

    private final int mBackOn, mBackOff;
    /** in px: thumb margin, thumb width and height, text margin */
    private final float mMargin, mThumb, mTextMarginH;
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
        ColorStateList back = a.getColorStateList(R.styleable.SwitchButton_kswBackColor);
        // A single colour given for the track is its checked colour; unchecked stays grey.
        mBackOn = back != null ? back.getColorForState(CHECKED, TINT) : TINT;
        mBackOff = back != null && back.isStateful() ? back.getColorForState(UNCHECKED, Color.LTGRAY) : Color.LTGRAY;
        mTextOn = a.getText(R.styleable.SwitchButton_kswTextOn);
        mTextOff = a.getText(R.styleable.SwitchButton_kswTextOff);
        a.recycle();
        mMargin = 2 * dp;
        mThumb = 20 * dp;
        mTextMarginH = 2 * dp;
        setClickable(true);
        setFocusable(true);
    }

    /** Width of the track: the thumb and beside it room for the longer text, at least thumb width x ratio. */
    private float trackWidth() {
        mPaint.setTextSize(getTextSize());
        float text = Math.max(textWidth(mTextOn), textWidth(mTextOff));
        float inner = Math.max(mThumb * RATIO, text > 0 ? mThumb + text + 2 * mTextMarginH : 0);
        return inner + 2 * mMargin;
    }

    private float textWidth(CharSequence s) {
        return s == null ? 0 : mPaint.measureText(s, 0, s.length());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) Math.ceil(trackWidth()) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(mThumb + 2 * mMargin) + getPaddingTop() + getPaddingBottom();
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
        float trackH = mThumb + 2 * mMargin;
        float left = getPaddingLeft();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - trackH) / 2;
        float right = Math.min(left + trackWidth(), getWidth() - getPaddingRight());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(on ? mBackOn : mBackOff);
        if (!isEnabled()) mPaint.setAlpha(128);
        mRect.set(left, top, right, top + trackH);
        canvas.drawRoundRect(mRect, trackH / 2, trackH / 2, mPaint);

        float thumbLeft = on ? right - mMargin - mThumb : left + mMargin;
        mPaint.setColor(Color.WHITE);
        mRect.set(thumbLeft, top + mMargin, thumbLeft + mThumb, top + mMargin + mThumb);
        canvas.drawRoundRect(mRect, mThumb / 2, mThumb / 2, mPaint);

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
