package com.veltaria.mo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.TestApps;
import com.veltaria.mo.activity.shortcut.LockScreenActivity;
import com.veltaria.mo.function.MyAccessibility;
import com.veltaria.mo.receiver.AdminManageReceiver;
import com.veltaria.mo.utils.ShortCutUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Built-in navigation actions a key runs through ShortCutUtils.handleShortcut. */
@RunWith(RobolectricTestRunner.class)
public class ShortCutUtilsNavigationTest {

    private static final String SC = "_I_think_none_will_use_this_packname__1024__:";

    @Before
    public void setUp() throws Exception {
        Gate.activate(AppRunner.app());
    }

    @After
    public void disconnect() {
        MyAccessibility.connected = false;
    }

    private Intent run(String id) {
        ShortCutUtils.handleShortcut(AppRunner.app(), SC + id, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(AppRunner.app()).getNextStartedActivity();
    }

    @Test
    public void backGoesThroughTheAccessibilityService() {
        MyAccessibility service = Robolectric.setupService(MyAccessibility.class);
        // the system has bound the enabled service
        MyAccessibility.connected = true;
        run("sc_back_once");
        assertEquals(java.util.Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void backWithoutTheServiceAsksToEnableIt() {
        run("sc_back_once");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(com.veltaria.mo.AppRunner.texts().contains("使用返回键功能，需先开启辅助功能。（若显示已开启，请先关闭再打开）"));
    }

    @Test
    public void homeKeyOpensTheLauncher() {
        Intent home = run("sc_home");
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void lockKeyLocksOnlyWithDeviceAdmin() {
        Intent lock = run("sc_lock_screen");
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());

        Activity withoutAdmin = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(withoutAdmin).getNextStartedActivityForResult().intent.getAction());

        DevicePolicyManager dpm = (DevicePolicyManager) AppRunner.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(AppRunner.app(), AdminManageReceiver.class));
        Activity withAdmin = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        assertTrue(withAdmin.isFinishing());
    }

    @Test
    public void backToLastAppWithoutUsageAccessOpensItsSettings() {
        AppOpsManager ops = (AppOpsManager) AppRunner.app().getSystemService(Context.APP_OPS_SERVICE);
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), AppRunner.app().getPackageName(), AppOpsManager.MODE_IGNORED);
        Intent settings = run("sc_back_app");
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", settings.getAction());
    }

    @Test
    public void backToLastAppOpensTheAppUsedBeforeTheCurrentOne() {
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Main");
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Main");
        TestApps.installNotes();
        TestApps.install(maps, "地图");
        TestApps.install(mail, "邮件");
        TestApps.used(TestApps.NOTES, 1000, 1000);
        TestApps.used(maps, 1000, 5000);
        // two apps used in the last hour are too few: the key does nothing
        assertNull(run("sc_back_app"));
        TestApps.used(mail, 1000, 9000);
        assertEquals(maps, run("sc_back_app").getComponent());
    }
}
