package com.veltaria.mo.function;

import android.content.Context;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.ShortCutUtils;

/**
 * 辅助功能在微信里自动点击：
 * 模式0（扫一扫）：发现 -> 扫一扫；模式1（付款）：我 -> 钱包(新版为"支付") -> 收付款。
 * discoverDone / walletDone 为 false 表示该流程待执行。ShortCutUtils.launchWechat 先把它置为 true
 * 取消上一次，打开微信时再调用 reset*State 从第一步开始；走完最后一步后收起微信遮盖窗口。
 */
public class WeChatAutoActions {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    // 每一步要点的文字，"|" 分隔同一步在不同微信版本里的文字
    private static final String[] DISCOVER_STEPS = {"发现", "扫一扫"};
    private static final String[] WALLET_STEPS = {"我", "钱包|支付", "收付款"};

    public static boolean discoverDone = true;
    public static boolean walletDone = true;

    private static int discoverStep = 0;
    private static int walletStep = 0;
    // 和微信遮盖窗口同样的时限（5秒加剩余冷却时间），过时未走完就放弃，以免之后在用户自己打开的微信里点击
    private static long deadline = 0;

    /**
     * 重新开始"发现 -> 扫一扫"流程
     */
    public static void resetDiscoverState() {
        discoverStep = 0;
        discoverDone = false;
        deadline = System.currentTimeMillis() + 5000L + ShortCutUtils.getRemainingCooldown(MoApplication.getInstance());
    }

    /**
     * 重新开始"我 -> 钱包 -> 收付款"流程
     */
    public static void resetWalletState() {
        walletStep = 0;
        walletDone = false;
        deadline = System.currentTimeMillis() + 5000L + ShortCutUtils.getRemainingCooldown(MoApplication.getInstance());
    }

    /**
     * 微信窗口变化时调用（TYPE_WINDOW_STATE_CHANGED / TYPE_WINDOW_CONTENT_CHANGED），
     * 当前步骤的文字出现在界面上就点击它并进入下一步。
     */
    public static void onEvent(AccessibilityEvent event, Context context) {
        if (event.getPackageName() == null || !WECHAT_PACKAGE.equals(event.getPackageName().toString())) {
            return;
        }
        if (discoverDone && walletDone) {
            return;
        }
        if (System.currentTimeMillis() > deadline) {
            discoverDone = true;
            walletDone = true;
            return;
        }
        AccessibilityNodeInfo root = getRoot(event);
        if (root == null) {
            return;
        }
        if (!discoverDone) {
            if (clickText(root, DISCOVER_STEPS[discoverStep])) {
                discoverStep++;
                if (discoverStep >= DISCOVER_STEPS.length) {
                    discoverDone = true;
                    ShortCutUtils.dismissOverlayWindow();
                }
            }
        } else if (!walletDone) {
            if (clickText(root, WALLET_STEPS[walletStep])) {
                walletStep++;
                if (walletStep >= WALLET_STEPS.length) {
                    walletDone = true;
                    ShortCutUtils.dismissOverlayWindow();
                }
            }
        }
    }

    /**
     * 当前窗口的根节点：服务已连接时取活动窗口，否则从事件的节点向上找
     */
    static AccessibilityNodeInfo getRoot(AccessibilityEvent event) {
        AccessibilityNodeInfo root = null;
        if (MyAccessibility.instance != null) {
            root = MyAccessibility.instance.getRootInActiveWindow();
        }
        if (root == null) {
            root = event.getSource();
            while (root != null && root.getParent() != null) {
                root = root.getParent();
            }
        }
        return root;
    }

    /**
     * 点击文字（或描述）完全等于 labels 之一的节点；同名的取最后一个（底部标签栏排在最后）。
     * 节点本身不能点时点它最近的可点击父节点。
     */
    static boolean clickText(AccessibilityNodeInfo root, String labels) {
        for (String label : labels.split("\\|")) {
            AccessibilityNodeInfo target = findLast(root, label, 0);
            while (target != null && !target.isClickable()) {
                target = target.getParent();
            }
            if (target != null) {
                LogUtils.debug("WeChatAutoActions", "click " + label);
                return target.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
        }
        return false;
    }

    private static AccessibilityNodeInfo findLast(AccessibilityNodeInfo node, String label, int depth) {
        if (node == null || depth > 30) {
            return null;
        }
        AccessibilityNodeInfo found = TextUtils.equals(label, node.getText()) || TextUtils.equals(label, node.getContentDescription()) ? node : null;
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = findLast(node.getChild(i), label, depth + 1);
            found = child != null ? child : found;
        }
        return found;
    }
}
