/*
 * A ViewPager whose swiping can be switched off at run time and whose setCurrentItem never
 * animates. setPagingEnabled flips one flag that both touch handlers check first.
 */
package com.veltaria.mo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

  private boolean pagingEnabled;  //bool值


  public CustomViewPager(Context context) {
    super(context);
    pagingEnabled = true;   //设置初始值为真
  }

  public CustomViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    pagingEnabled = true;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // When paging is disabled, super is never called, so the pager neither intercepts nor tracks
    // the gesture and touches go on to its children.
    return pagingEnabled && super.onInterceptTouchEvent(event);  //只有同时为真才成立
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return pagingEnabled && super.onTouchEvent(event);//只有同时为真才成立
  }

  @Override
  public void setCurrentItem(int item) {
    super.setCurrentItem(item ,false);  //是否显示滑动动态设置
  }

  public void setPagingEnabled(boolean enabled){ //设置属性值
    pagingEnabled = enabled;
  }
}
