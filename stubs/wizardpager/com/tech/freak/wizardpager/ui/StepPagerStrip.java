// Stand-in for WizardPager's StepPagerStrip: the library is not served here.
package com.tech.freak.wizardpager.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the wizard's steps as a row of bars (done, current, still to come in three colours) and
 * reports a tap on a bar through its listener.
 */
public class StepPagerStrip extends View {
    private static final int COLOR_DONE = 0xFF9C8AB8;
    private static final int COLOR_CURRENT = 0xFF5B4184;
    private static final int COLOR_NEXT = 0xFFDDDDDD;

    public interface OnPageSelectedListener {
        void onPageStripSelected(int position);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mGap;
    private final float mBarHeight;
    private int mPageCount;
    private int mCurrentPage;
    private OnPageSelectedListener mListener;

    public StepPagerStrip(Context context) {
        this(context, null);
    }

    public StepPagerStrip(Context context, AttributeSet attrs) {
        // Layout attributes reach only View in this stub, which reads no gravity and always
        // stretches the bars over the full width, unlike WizardPager's StepPagerStrip, which takes
        // android:gravity from them to align its bars.
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mGap = 4 * density;
        mBarHeight = 4 * density;
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        mListener = listener;
    }

    public void setPageCount(int count) {
        mPageCount = count;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(mBarHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float barWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight() - mGap * (mPageCount - 1)) / mPageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPageCount <= 0) return;
        float width = barWidth();
        float top = getPaddingTop();
        for (int i = 0; i < mPageCount; i++) {
            mPaint.setColor(i < mCurrentPage ? COLOR_DONE : (i == mCurrentPage ? COLOR_CURRENT : COLOR_NEXT));
            float left = getPaddingLeft() + i * (width + mGap);
            canvas.drawRect(left, top, left + width, top + mBarHeight, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPageCount <= 0) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int position = (int) ((event.getX() - getPaddingLeft()) / (barWidth() + mGap));
            position = Math.max(0, Math.min(mPageCount - 1, position));
            performClick();
            if (mListener != null) {
                mListener.onPageStripSelected(position);
            }
        }
        return true;
    }
}
