/*
 * An ImageView whose height follows its width through a width-to-height ratio, set from the ratio
 * XML attribute or from setRatio. A ratio of 0 leaves measuring to ImageView.
 */
package com.veltaria.mo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.veltaria.mo.R;

public class RatioImageView extends ImageView {
    /**
     * 0 means no ratio is applied.
     */
    private float ratio = 0;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratio = a.getFloat(R.styleable.RatioImageView_ratio, 0);

        a.recycle();
    }

    /**
     * This constructor does not read the ratio attribute, so ratio stays 0 until setRatio is
     * called.
     */
    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // 根据宽高比进行设置
        if (ratio != 0) {
            // Width 300 with ratio 1.5 gives an exact height of 200. The cast truncates, so 301 /
            // 1.5 also gives 200.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Neither case does anything, so touches are handled exactly as in ImageView.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;

            case MotionEvent.ACTION_UP:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 设置宽除以高的比例
     *
     * @param ratio
     */
    public void setRatio(float ratio) {
        // There is no requestLayout call, so a new ratio takes effect on the next measure pass.
        this.ratio = ratio;
    }
}
