package com.veltaria.mo.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.activity.shortcut.WeChatActivity;
import com.veltaria.mo.utils.ShortCutUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyAccessibilityTest {

    private static final ComponentName LAUNCHER_UI = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
    private final AppRunner runner = new AppRunner();
    private MyAccessibility service;

    @Before
    public void setUp() {
        Context app = AppRunner.app();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.versionCode = 1000;
        pm.installPackage(wechat);
        pm.addActivityIfNotPresent(LAUNCHER_UI);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(LAUNCHER_UI, main);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(24, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShortCutUtils.lastTapTime = 0;
        // The system binds the enabled service, then tells it it is connected.
        service = Robolectric.setupService(MyAccessibility.class);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
    }

    @After
    public void tearDown() {
        service.onUnbind(new Intent());
        service.onDestroy();
        ShortCutUtils.dismissOverlayWindow();
        WeChatAutoActions.discoverDone = true;
        WeChatAutoActions.walletDone = true;
    }

    /** A WeChat window of the given class holding one clickable node per label; the service sees it as the active window. */
    private AccessibilityEvent window(String className, int type, String... labels) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        for (String label : labels) {
            AccessibilityNodeInfo tab = AccessibilityNodeInfo.obtain();
            tab.setText(label);
            tab.setClickable(true);
            shadowOf(root).addChild(tab);
        }
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName("com.tencent.mm");
        event.setClassName(className);
        return event;
    }

    private static AccessibilityNodeInfo child(AccessibilityEvent event, int i) {
        return MyAccessibility.instance.getRootInActiveWindow().getChild(i);
    }

    @Test
    public void scanShortcutOpensWeChatAndClicksThroughToTheScanner() {
        runner.launch(new Intent(AppRunner.app(), WeChatActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        Intent launched = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(LAUNCHER_UI, launched.getComponent());
        assertTrue(ShortCutUtils.overlayWindow != null);
        assertFalse(WeChatAutoActions.discoverDone);

        AccessibilityEvent home = window("com.tencent.mm.ui.LauncherUI", AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "微信", "通讯录", "发现", "我");
        service.onAccessibilityEvent(home);
        assertEquals(AccessibilityNodeInfo.ACTION_CLICK, (int) shadowOf(child(home, 2)).getPerformedActions().get(0));
        assertTrue(shadowOf(child(home, 0)).getPerformedActions().isEmpty());

        AccessibilityEvent discover = window("com.tencent.mm.ui.LauncherUI", AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, "朋友圈", "扫一扫");
        service.onAccessibilityEvent(discover);
        assertEquals(1, shadowOf(child(discover, 1)).getPerformedActions().size());
        assertTrue(WeChatAutoActions.discoverDone);
        assertNull(ShortCutUtils.overlayWindow);
    }

    @Test
    public void payKeyFollowsTheNewWalletLabelAndIgnoresOtherApps() {
        ShortCutUtils.openWechatPay(AppRunner.app(), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(LAUNCHER_UI, shadowOf(AppRunner.app()).getNextStartedActivity().getComponent());

        AccessibilityEvent other = window("com.tencent.mobileqq.activity.SplashActivity", AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "我");
        other.setPackageName("com.tencent.mobileqq");
        service.onAccessibilityEvent(other);
        assertTrue(shadowOf(child(other, 0)).getPerformedActions().isEmpty());

        String[][] screens = {{"微信", "发现", "我"}, {"收藏", "支付"}, {"收付款", "钱包"}};
        int[] clicked = {2, 1, 0};
        for (int i = 0; i < screens.length; i++) {
            AccessibilityEvent event = window("com.tencent.mm.ui.LauncherUI", AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, screens[i]);
            service.onAccessibilityEvent(event);
            assertEquals(screens[i][clicked[i]], 1, shadowOf(child(event, clicked[i])).getPerformedActions().size());
        }
        assertTrue(WeChatAutoActions.walletDone);
        assertNull(ShortCutUtils.overlayWindow);
    }

    @Test
    public void withoutTheServiceConnectedTheScanKeyAsksToEnableIt() {
        service.onUnbind(new Intent());
        runner.launch(new Intent(AppRunner.app(), WeChatActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNull(shadowOf(AppRunner.app()).getNextStartedActivity());
        assertTrue(AppRunner.texts().contains("使用微信扫一扫功能，需先开启辅助功能。（若显示已开启，请先关闭再打开）"));
    }

    @Test
    public void backKeyMakesTheServicePressBack() {
        // Activation leaves its date, which the key's click tracking reads.
        com.veltaria.mo.utils.SettingsUtils.setFirstActiveTime(AppRunner.app(), com.veltaria.mo.utils.DateUtils.getCurrentDateTime());
        ShortCutUtils.handleShortcut(AppRunner.app(), "_I_think_none_will_use_this_packname__1024__:sc_back_once", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList(android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(service).getGlobalActionsPerformed());
    }
}
