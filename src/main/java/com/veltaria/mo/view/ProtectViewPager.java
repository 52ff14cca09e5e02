/*
 * A ViewPager whose touch interception catches IllegalArgumentException and
 * ArrayIndexOutOfBoundsException thrown by the superclass, logs them and reports that no
 * interception took place.
 */
package com.veltaria.mo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

//解决android.support.v4.view.ViewPager引起的java.lang.IllegalArgumentException
public class ProtectViewPager extends ViewPager {
    public ProtectViewPager(Context context) {
        super(context);
    }

    public ProtectViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // It stays false when the superclass throws, so the pager does not take the gesture and
        // the event carries on to its children.
        boolean isIntercept = false;
        try {
            isIntercept = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e("HackyViewPager", "hacky viewpager error1");
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("HackyViewPager", "hacky viewpager error2");
        }
        return isIntercept;
    }
}
