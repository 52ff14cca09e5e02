package com.veltaria.mo.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.HintViewManager;
import com.veltaria.mo.utils.SpUtils;

/**
 * 盖在状态栏上的透明窗口(宽为屏幕宽,高为状态栏高),由FloatWindowManager添加。
 * 它挡住了系统的下拉手势,所以向下滑动时由它展开通知栏,
 * 打开了"下拉提醒"时同时显示各快捷键的提示条。
 */
public class StatusBarView extends View {

    private Context context;
    private float touchDownY;
    /**
     * 一次触摸只展开一次通知栏
     */
    private boolean gestureReady = true;

    public StatusBarView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                gestureReady = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // 下滑超过状态栏高度的60%算作下拉
                float threshold = CommonUtils.getStatusBarHeight(context) * 0.6F;
                if (gestureReady && event.getY() - touchDownY >= threshold) {
                    gestureReady = false;
                    CommonUtils.expandStatusBar(context);
                    if ((Boolean) SpUtils.getPref(context, "remind_toggle", Boolean.valueOf(false))) {
                        SpUtils.putPref(context, "remind_time", Integer.valueOf(1));
                        HintViewManager.getInstance(context).show();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                gestureReady = true;
                break;
        }
        return true;
    }
}
