package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.function.NotificationRed;
import com.veltaria.mo.utils.SpUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RedPackageActivityTest {

    private final AppRunner runner = new AppRunner();
    private NotificationRed listener;

    @Before
    public void setUp() throws Exception {
        Gate.activate(AppRunner.app());
    }

    @After
    public void tearDown() {
        if (listener != null) {
            listener.onUnbind(new Intent());
            listener.onDestroy();
        }
    }

    @Test
    public void toggleLeadsToNotificationAccessThenCountsAlerts() {
        Activity first = runner.launch(new Intent(AppRunner.app(), RedPackageActivity.class));
        first.findViewById(R.id.all_toggle_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(first).getNextStartedActivity().getAction());

        // The user grants notification access: the system binds the listener.
        Settings.Secure.putString(first.getContentResolver(), "enabled_notification_listeners",
                "com.veltaria.mo/com.veltaria.mo.function.NotificationRed");
        listener = Robolectric.setupService(NotificationRed.class);
        listener.onBind(new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent back = shadowOf(first).getNextStartedActivity();
        assertEquals("back", back.getAction());

        Activity shown = runner.launch(back);
        assertEquals("红包提醒已开启", ((TextView) shown.findViewById(R.id.all_toggle_button)).getText().toString());
        assertTrue((boolean) SpUtils.getPref(shown, "master_toggle", false));

        Notification n = new Notification.Builder(shown, "chat").setContentTitle("张三").setContentText("[微信红包]恭喜发财").build();
        listener.onNotificationPosted(new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null, Process.myUid(),
                Process.myPid(), 0, n, UserHandle.getUserHandleForUid(Process.myUid()), System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已累计提醒1次", ((TextView) shown.findViewById(R.id.tv_red_count)).getText().toString());

        // Tapping again switches the alert off.
        shown.findViewById(R.id.all_toggle_button).performClick();
        assertFalse((boolean) SpUtils.getPref(shown, "master_toggle", true));
    }

    @Test
    public void withoutNotificationAccessTheStoredSwitchIsReset() {
        SpUtils.putPref(AppRunner.app(), "master_toggle", true);
        Activity shown = runner.launch(new Intent(AppRunner.app(), RedPackageActivity.class));
        assertFalse((boolean) SpUtils.getPref(shown, "master_toggle", true));
        assertEquals("开启红包提醒", ((TextView) shown.findViewById(R.id.all_toggle_button)).getText().toString());
    }
}
