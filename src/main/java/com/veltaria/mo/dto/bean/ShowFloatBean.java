/*
 * Pairs an int position, stored in the field mPostion, with a Drawable; the constructor sets both.
 */
package com.veltaria.mo.dto.bean;

import android.graphics.drawable.Drawable;

public class ShowFloatBean {

    public int mPostion;
    public Drawable mDrawable;

    public ShowFloatBean(int postion, Drawable drawable) {
        this.mPostion = postion;
        this.mDrawable = drawable;
    }
}
