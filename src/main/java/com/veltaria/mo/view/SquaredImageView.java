/*
 * An ImageView measured normally and then given a height equal to its measured width, so it is
 * always square.
 */
package com.veltaria.mo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquaredImageView extends ImageView {

    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass must measure first, because getMeasuredWidth has no value until it does.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 宽高相等
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
