package com.veltaria.mo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;

import com.veltaria.mo.AppRunner;

import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** Test setup for the key jobs: an installed launcher app, and the overlay permission granted. */
public class TestApps {

    public static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");

    public static void installNotes() {
        install(NOTES, "笔记");
    }

    /** An installed app with a launcher activity. */
    public static void install(ComponentName app, String label) {
        ShadowPackageManager pm = shadowOf(AppRunner.app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = app.getPackageName();
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.publicSourceDir = "/data/app/" + app.getPackageName() + ".apk";
        pm.installPackage(info);
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        pm.addIntentFilterForActivity(app, filter);
    }

    /** Usage access granted, and the app used in the last minutes for the given foreground time. */
    public static void used(ComponentName app, long foregroundMillis) {
        used(app, foregroundMillis, 1000);
    }

    public static void used(ComponentName app, long foregroundMillis, long lastUsedAgoMillis) {
        AppOpsManager ops = (AppOpsManager) AppRunner.app().getSystemService(Context.APP_OPS_SERVICE);
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), AppRunner.app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) AppRunner.app().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName()).setFirstTimeStamp(now - 60000)
                        .setLastTimeStamp(now).setLastTimeUsed(now - lastUsedAgoMillis).setTotalTimeInForeground(foregroundMillis).build());
    }

    public static void grantOverlay() {
        AppOpsManager ops = (AppOpsManager) AppRunner.app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(24, Process.myUid(), AppRunner.app().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }
}
