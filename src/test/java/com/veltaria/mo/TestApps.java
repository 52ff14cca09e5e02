package com.veltaria.mo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;

import com.veltaria.mo.AppRunner;

import org.robolectric.shadows.ShadowPackageManager;

/** Test setup for the key jobs: an installed launcher app, and the overlay permission granted. */
public class TestApps {

    public static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");

    public static void installNotes() {
        ShadowPackageManager pm = shadowOf(AppRunner.app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = NOTES.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = NOTES.getPackageName();
        info.applicationInfo.nonLocalizedLabel = "笔记";
        info.applicationInfo.publicSourceDir = "/data/app/notes.apk";
        pm.installPackage(info);
        pm.addActivityIfNotPresent(NOTES);
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        pm.addIntentFilterForActivity(NOTES, filter);
    }

    public static void grantOverlay() {
        AppOpsManager ops = (AppOpsManager) AppRunner.app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(24, Process.myUid(), AppRunner.app().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }
}
