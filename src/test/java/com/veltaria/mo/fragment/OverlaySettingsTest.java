package com.veltaria.mo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.OverlayOps;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.HomeActivity;
import com.veltaria.mo.utils.ShortCutUtils;

import java.time.Duration;

import moserver.MoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** The dashboard's "open permission" button: each ROM's overlay settings page, then home once granted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OverlayOps.class)
public class OverlaySettingsTest {

    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() throws Exception {
        MoServer.start();
        Gate.activate(AppRunner.app());
    }

    private static void setOverlay(int mode) {
        Context app = AppRunner.app();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(24, Process.myUid(), app.getPackageName(), mode);
    }

    private static Intent nextStarted() {
        return shadowOf(AppRunner.app()).getNextStartedActivity();
    }

    @Test
    public void eachRomOpensTheOverlayPageItNamesAndGrantingReturnsHome() {
        // manufacturer, steps shown first (then "去设置"), component or action started, hint window shown
        String[][] table = {
                {"HUAWEI", null, "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity", "hint"},
                {"LeMobile", null, "com.letv.android.letvsafe.PermissionAndApps", "hint"},
                {"ZUK", null, "com.android.settingsapplication.ApplicationActivity", "hint"},
                {"Xiaomi", null, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, null},
                {"Meizu", "1、点击“去设置”，找到“魔屏”并打开\n2、打开“悬浮窗”开关", "com.meizu.safe.permission.ApplicationActivity", null},
                {"OPPO", "1、点击“去设置”\n2、找到“魔屏”，打开“悬浮窗”开关", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity", null},
        };
        for (String[] row : table) {
            ShadowBuild.setManufacturer(row[0]);
            setOverlay(AppOpsManager.MODE_IGNORED);
            Activity home = runner.launch(new Intent(AppRunner.app(), HomeActivity.class));
            while (nextStarted() != null) ;
            home.findViewById(R.id.btn_open_permission).performClick();
            if (row[1] != null) {
                assertTrue(row[0], AppRunner.texts().contains(row[1]));
                ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            }
            Intent settings = nextStarted();
            String opened = settings.getComponent() != null ? settings.getComponent().getClassName() : settings.getAction();
            assertEquals(row[0], row[2], opened);
            assertEquals(row[0], row[3] != null, ShortCutUtils.permissionDialog != null);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertNull(row[0] + " still polling", nextStarted());
            setOverlay(AppOpsManager.MODE_ALLOWED);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Intent back = nextStarted();
            assertNotNull(row[0], back);
            assertEquals(row[0], HomeActivity.class.getName(), back.getComponent().getClassName());
            assertNull(ShortCutUtils.permissionDialog);
        }
    }

    @Test
    public void otherRomsOnlyExplainWhereToGrantIt() {
        ShadowBuild.setManufacturer("samsung");
        setOverlay(AppOpsManager.MODE_IGNORED);
        Activity home = runner.launch(new Intent(AppRunner.app(), HomeActivity.class));
        while (nextStarted() != null) ;
        home.findViewById(R.id.btn_open_permission).performClick();
        assertTrue(AppRunner.texts().contains(home.getString(R.string.dialog_open_info2)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(nextStarted());
    }
}
