package com.veltaria.mo.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.utils.SpUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationRedTest {

    private static final ComponentName CHAT = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
    private NotificationRed service;

    @Before
    public void setUp() {
        service = Robolectric.setupService(NotificationRed.class);
        service.onBind(new Intent());
    }

    @After
    public void tearDown() {
        service.onUnbind(new Intent());
        service.onDestroy();
    }

    private void post(String pkg, String title, String text) {
        Context app = AppRunner.app();
        Notification n = new Notification.Builder(app, "chat").setContentTitle(title).setContentText(text)
                .setContentIntent(PendingIntent.getActivity(app, 0, new Intent().setComponent(CHAT), PendingIntent.FLAG_IMMUTABLE))
                .build();
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), Process.myPid(), 0, n,
                UserHandle.getUserHandleForUid(Process.myUid()), System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void weChatRedPacketVibratesCountsAndOpensTheChatFromTheOverlay() {
        SpUtils.putPref(AppRunner.app(), "master_toggle", true);
        post("com.tencent.mm", "张三", "[微信红包]恭喜发财，大吉大利");

        assertTrue(shadowOf((Vibrator) AppRunner.app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(1, SpUtils.getPref(AppRunner.app(), "red_number", 0));
        assertTrue(AppRunner.texts().contains("张三发红包了!"));
        assertTrue(AppRunner.texts().contains("恭喜发财，大吉大利"));

        android.view.View open = AppRunner.windows().get(AppRunner.windows().size() - 1).findViewById(com.veltaria.mo.R.id.image_red_package);
        open.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CHAT, shadowOf(AppRunner.app()).getNextStartedActivity().getComponent());
        assertFalse(AppRunner.texts().contains("张三发红包了!"));
    }

    @Test
    public void filtersDecideWhichPacketsAlert() {
        post("com.tencent.mm", "张三", "[微信红包]恭喜发财");
        assertEquals("switched off", 0, SpUtils.getPref(AppRunner.app(), "red_number", 0));

        SpUtils.putPref(AppRunner.app(), "master_toggle", true);
        post("com.tencent.mm", "张三", "晚上吃饭吗");
        assertEquals("no red packet", 0, SpUtils.getPref(AppRunner.app(), "red_number", 0));

        SpUtils.putPref(AppRunner.app(), "wechat_toggle", true);
        post("com.tencent.mobileqq", "李四", "[QQ红包]新年快乐");
        assertEquals("WeChat only", 0, SpUtils.getPref(AppRunner.app(), "red_number", 0));
        post("com.tencent.mm", "家人群", "[3条]李四: [微信红包]新年快乐");
        assertEquals(1, SpUtils.getPref(AppRunner.app(), "red_number", 0));
        assertTrue(AppRunner.texts().contains("李四发红包了!"));

        SpUtils.putPref(AppRunner.app(), "wechat_toggle", false);
        SpUtils.putPref(AppRunner.app(), "qq_toggle", true);
        post("com.tencent.mm", "张三", "[微信红包]恭喜发财");
        assertEquals("QQ only", 1, SpUtils.getPref(AppRunner.app(), "red_number", 0));
        post("com.tencent.mobileqq", "李四", "[QQ红包]新年快乐");
        assertEquals(2, SpUtils.getPref(AppRunner.app(), "red_number", 0));
    }
}
