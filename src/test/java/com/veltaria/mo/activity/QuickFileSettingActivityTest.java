package com.veltaria.mo.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.Singletons;
import com.veltaria.mo.TestApps;
import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.view.QuickFileDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** Plugging a headset in on the home screen opens the quick folder, unless its setting is turned off. */
@RunWith(RobolectricTestRunner.class)
public class QuickFileSettingActivityTest {

    private final AppRunner runner = new AppRunner();

    @Before
    public void serviceRunningOnTheHomeScreen() throws Exception {
        Gate.activate(AppRunner.app());
        TestApps.grantOverlay();
        AppOpsManager ops = (AppOpsManager) AppRunner.app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), AppRunner.app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) AppRunner.app().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.launcher").setFirstTimeStamp(now - 60000)
                        .setLastTimeStamp(now).setLastTimeUsed(now - 1000).setTotalTimeInForeground(5000).build());
        FloatWindowService.context = null;
        Singletons.clear(QuickFileDialog.class);
        Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
        runner.runFor(300);
    }

    @After
    public void closeFolder() {
        QuickFileDialog.getInstance(AppRunner.app()).dismiss();
    }

    private boolean folderShownOnHeadsetPlug() {
        AppRunner.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        runner.runFor(100);
        return QuickFileDialog.getInstance(AppRunner.app()).isShowing();
    }

    @Test
    public void headsetMusicSwitchIsWhatTheHeadsetPlugReads() {
        assertTrue(folderShownOnHeadsetPlug());
        QuickFileDialog.getInstance(AppRunner.app()).dismiss();

        Activity settings = runner.launch(new Intent(AppRunner.app(), QuickFileSettingActivity.class));
        settings.findViewById(R.id.rl_headset_music).performClick();
        assertFalse(folderShownOnHeadsetPlug());
    }
}
