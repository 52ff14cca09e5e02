package com.veltaria.mo.function;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;

import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.ShortCutUtils;

/**
 * Accessibility service that routes window events to the installer, WeChat automation, red-dot and
 * floating-icon handlers; static fields expose its state to those classes.
 */
public class MyAccessibility extends AccessibilityService {
    public static MyAccessibility instance = null;

    public static int activeFlag = 0;
    public static boolean connected = false;
    public static boolean serviceEnabled = false;

    /**
     * The auto installer receives events only while activeFlag is 1; each start also resets the
     * installer's state.
     */
    public static void startFloatBall() {
        activeFlag = 1;
        AccessibilityAutoInstaller.reset();
    }

    public static void stopFloatBall() {

        activeFlag = 0;
    }

    public static int counter = 0;
    Handler handler = new Handler();

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // All exceptions are swallowed so one malformed event cannot escape back to the
        // accessibility framework.
        try {
            dispatchEvent(event);
        } catch (Exception e) {
        }
    }

    @Override
    public void onInterrupt() {

    }

    private void dispatchEvent(final AccessibilityEvent event) {
        String rom = MoApplication.getInstance().getRom().toUpperCase();
        String model = MoApplication.getInstance().getModel().toUpperCase();

        LogUtils.debug("MyAccessibility", "packName = " + event.getPackageName().toString());
        LogUtils.debug("MyAccessibility", "class = " + event.getClassName().toString());

        // The installer is driven only by window-state changes on the TETC-F7 model, and only
        // between startFloatBall and stopFloatBall.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && activeFlag == 1
                && model.equals("TETC-F7")) {
            AccessibilityAutoInstaller.handleEvent(event, connected, getApplicationContext());
        }

        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                || event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            WeChatAutoActions.onEvent(event, getApplicationContext());
        }

        // A WeChat dialog or secondary screen came up: cancel pending steps and relaunch WeChat
        if (RedDotClearer.needsRescan
                && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && ("com.tencent.mm.ui.base.h".equals(event.getClassName())
                || "com.tencent.mm.plugin.readerapp.ui.ReaderAppUI".equals(event.getClassName())
                || "com.tencent.mm.ui.conversation.BizConversationUI".equals(event.getClassName()))) {
            RedDotClearer.needsRescan = true;
            // Dropping queued steps 3 to 6 before relaunching keeps stale steps from acting on the
            // relaunched screen.
            RedDotClearer.handler.removeMessages(3);
            RedDotClearer.handler.removeMessages(4);
            RedDotClearer.handler.removeMessages(5);
            RedDotClearer.handler.removeMessages(6);
            ResolveInfo info = CommonUtils.getLaunchInfo("com.tencent.mm", MoApplication.getInstance());
            CommonUtils.launchApp(MoApplication.getInstance(), info);
        }

        if (RedDotClearer.needsRescan
                && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && "com.tencent.mm.ui.LauncherUI".equals(event.getClassName())) {
            // The red-dot scan moves on only once WeChat's main LauncherUI screen is in front.
            RedDotClearer.handleEventMove(event, getRootInActiveWindow());
        }

        // Kept in its own try so a floating-icon failure is logged instead of being silently
        // swallowed by onAccessibilityEvent.
        try {
            if (FloatingIconController.enabled) {
                FloatingIconController.handleEvent(event, getRootInActiveWindow());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        if (AppConstants.floatBallReturnToast) {
            ShortCutUtils.showRomTip(getApplicationContext(), "悬浮球返回功能已开启");
            AppConstants.floatBallReturnToast = false;
        }
        // Read by the auto installer on every event it handles; cleared again in onUnbind.
        connected = true;
        // Mode 0 runs until discoverDone, then mode 1 until walletDone; once both are done nothing
        // is launched.
        if (!WeChatAutoActions.discoverDone) {
            ShortCutUtils.launchWechat(getApplicationContext(), 0);
        } else if (!WeChatAutoActions.walletDone) {
            ShortCutUtils.launchWechat(getApplicationContext(), 1);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        connected = false;
        // A null token clears every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        return super.onUnbind(intent);
    }


}
