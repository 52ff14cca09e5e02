package com.veltaria.mo.function;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.ShortCutUtils;

/**
 * 微信/QQ 聊天界面（有输入框）在前台时，屏幕右侧显示"发表情"悬浮图标，点击打开表情；
 * 切到其他应用、按 Home 或最近任务键时隐藏。enabled 为 false 时不处理。
 */
public class FloatingIconController {
    public static boolean enabled = false;

    private static ImageView iconView;
    private static boolean showing = false;

    public static void handleEvent(AccessibilityEvent event, AccessibilityNodeInfo root) {
        if (event.getPackageName() == null) {
            return;
        }
        String pkg = event.getPackageName().toString();
        // 本应用自己的窗口（包括这个图标）不改变显示状态
        if (pkg.equals(MoApplication.getInstance().getPackageName())) {
            return;
        }
        if (("com.tencent.mm".equals(pkg) || "com.tencent.mobileqq".equals(pkg)) && hasEditable(root, 0)) {
            showIcon(MoApplication.getInstance());
        } else if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            hideIcon();
        }
    }

    private static boolean hasEditable(AccessibilityNodeInfo node, int depth) {
        if (node == null || depth > 30) {
            return false;
        }
        if (node.isEditable()) {
            return true;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            if (hasEditable(node.getChild(i), depth + 1)) {
                return true;
            }
        }
        return false;
    }

    private static void showIcon(final Context context) {
        if (showing) {
            return;
        }
        if (iconView == null) {
            iconView = new ImageView(context);
            iconView.setImageResource(R.drawable.icon_emoji);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideIcon();
                    ShortCutUtils.handleShortcut(context, "_I_think_none_will_use_this_packname__1024__:sc_emoji", 0);
                }
            });
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        int size = DensityUtils.dp2px(context, 48);
        params.width = size;
        params.height = size;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.SYSTEM_ERROR_ROM)) {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(iconView, params);
        showing = true;
    }

    public static void hideIcon() {
        if (showing && iconView != null) {
            WindowManager windowManager = (WindowManager) MoApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(iconView);
        }
        showing = false;
    }
}
