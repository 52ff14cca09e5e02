package com.veltaria.mo.utils;

import android.content.Context;

import com.veltaria.mo.view.FloatBallView;

/**
 * 显示/隐藏/更新悬浮球
 *
 */
public class FloatBallManager {

    /**
     * Only one ball is tracked; showing a new one replaces this reference.
     */
    public static FloatBallView floatBall;

    // 显示悬浮球
    public static void showFloatBall(Context context) {
        // 显示之前，如果已经存在了，则先移除老的再显示
        hideFloatBall(context, true);
        // 更新SettingsUtils中的悬浮球显示状态
        floatBall = new FloatBallView(context);
        floatBall.show();
        SettingsUtils.setFloatToggle(context, true);
    }

    // 隐藏悬浮球
    public static void hideFloatBall(Context context, boolean animation) {
        // animation only decides whether the disabled state is saved; the ball is hidden with
        // animation either way.
        if (floatBall!=null) {
            floatBall.hideWithAnimation();
            floatBall =null;
            if (animation) {
                // 更新SettingsUtils中的悬浮球显示状态
                SettingsUtils.setFloatToggle(context, false);
            }
        }
    }

    /**
     * Unlike showFloatBall, an existing ball is left as is.
     */
    public static void ensureFloatBall(Context context) {
        if (floatBall==null) {
            floatBall = new FloatBallView(context);
            floatBall.show();
            // 更新SettingsUtils中的悬浮球显示状态
            SettingsUtils.setFloatToggle(context, true);
        }
    }
}
