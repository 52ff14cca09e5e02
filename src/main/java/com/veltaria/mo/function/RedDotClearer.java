package com.veltaria.mo.function;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * 清除微信首页的红点：依次点开"订阅号"和"腾讯新闻"（点开即已读）。
 * 点开后进入 BizConversationUI / ReaderAppUI，MyAccessibility 取消待执行的步骤并重新打开微信，
 * 回到首页 LauncherUI 时调用 handleEventMove 执行下一步；needsRescan 在整轮结束前保持 true。
 * 消息：3 点开订阅号，4 点开腾讯新闻，5 结束。
 */
public class RedDotClearer {
    public static boolean needsRescan = false;

    // 当前这一轮已处理到的步骤（3 起）
    private static int nextStep = 3;

    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    openEntry("订阅号", 4);
                    break;
                case 4:
                    openEntry("腾讯新闻", 5);
                    break;
                case 5:
                    needsRescan = false;
                    nextStep = 3;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 微信首页 LauncherUI 出现：等界面画好后执行下一步
     */
    public static void handleEventMove(AccessibilityEvent event, AccessibilityNodeInfo root) {
        handler.removeMessages(nextStep);
        handler.sendEmptyMessageDelayed(nextStep, 500);
    }

    /**
     * 首页上有该会话就点开它；没有则直接执行下一步
     */
    private static void openEntry(String text, int next) {
        nextStep = next;
        AccessibilityNodeInfo root = MyAccessibility.instance == null ? null
                : MyAccessibility.instance.getRootInActiveWindow();
        if (root == null || !WeChatAutoActions.clickText(root, text)) {
            handler.sendEmptyMessage(next);
        }
    }
}
