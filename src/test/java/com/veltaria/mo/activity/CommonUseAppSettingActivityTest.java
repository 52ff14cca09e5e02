package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.TestApps;
import com.veltaria.mo.dto.bean.NewRecentBean;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.view.CommonUseAppDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** Clearing the common-app list leaves out every app used before it. */
@RunWith(RobolectricTestRunner.class)
public class CommonUseAppSettingActivityTest {

    private final AppRunner runner = new AppRunner();

    private static List<String> packages(List<NewRecentBean> apps) {
        List<String> names = new ArrayList<>();
        for (NewRecentBean app : apps) {
            names.add(app.getPackageName());
        }
        return names;
    }

    @Test
    public void clearingLeavesOutTheAppsUsedBefore() throws Exception {
        Gate.activate(AppRunner.app());
        TestApps.installNotes();
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) AppRunner.app().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(TestApps.NOTES.getPackageName()).setFirstTimeStamp(now - 60000)
                        .setLastTimeStamp(now).setLastTimeUsed(now - 1000).setTotalTimeInForeground(5000).build());
        assertTrue(packages(ShortCutUtils.getRecentApps()).contains(TestApps.NOTES.getPackageName()));

        Activity settings = runner.launch(new Intent(AppRunner.app(), CommonUseAppSettingActivity.class));
        settings.findViewById(R.id.rl_common_app_clear).performClick();
        for (int i = 0; i < 40 && ShadowToast.getTextOfLatestToast() == null; i++) {
            runner.runFor(50);
        }
        assertEquals("已清空列表", ShadowToast.getTextOfLatestToast());
        assertFalse(packages(CommonUseAppDialog.recentApps).contains(TestApps.NOTES.getPackageName()));
    }
}
