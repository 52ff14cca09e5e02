package com.veltaria.mo.function;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.veltaria.mo.utils.ShortCutUtils;

/**
 * 悬浮窗权限未开启时（MyAccessibility.startFloatBall 之后，仅 TETC-F7），由辅助功能代替用户在系统权限页里
 * 依次点击：本应用 -> 悬浮窗 -> 允许。权限开启后发出 servicestartup.finish 广播（遮盖窗口收到后关闭并
 * stopFloatBall），再按返回键回到魔屏。
 */
public class AccessibilityAutoInstaller {
    public static final String ACTION_FINISH = "com.ho.service.broadcast.servicestartup.finish";

    // 第0步是本应用在列表里的名字，运行时取
    private static final String[] STEPS = {null, "悬浮窗|显示悬浮窗", "允许"};

    private static int step = 0;
    private static boolean finished = false;

    public static void reset() {
        step = 0;
        finished = false;
    }

    public static void handleEvent(AccessibilityEvent event, boolean connected, Context context) {
        if (!connected || finished) {
            return;
        }
        if (ShortCutUtils.checkAppOpsPermission(context, 24)) {
            finished = true;
            context.sendBroadcast(new Intent(ACTION_FINISH));
            if (MyAccessibility.instance != null) {
                MyAccessibility.instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            }
            return;
        }
        if (step >= STEPS.length) {
            return;
        }
        AccessibilityNodeInfo root = WeChatAutoActions.getRoot(event);
        if (root == null) {
            return;
        }
        String label = step == 0
                ? context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()
                : STEPS[step];
        if (WeChatAutoActions.clickText(root, label)) {
            step++;
        }
    }
}
