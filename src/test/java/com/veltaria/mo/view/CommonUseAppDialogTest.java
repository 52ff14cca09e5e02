package com.veltaria.mo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.TestApps;
import com.veltaria.mo.activity.HomeActivity;
import com.veltaria.mo.utils.ShortCutUtils;

import moserver.MoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The common-apps panel a key opens: the apps used most, from usage stats. */
@RunWith(RobolectricTestRunner.class)
public class CommonUseAppDialogTest {

    public static final ComponentName MAPS = new ComponentName("com.example.maps", "com.example.maps.Main");
    private final AppRunner runner = new AppRunner();

    /** The labels the panel's grid shows, in order. */
    public static java.util.List<String> shown(CommonUseAppDialog panel) {
        GridView grid = (GridView) panel.findViewById(R.id.gv_common_use_app);
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_common_use)).getText().toString());
        }
        return labels;
    }

    /** A tap on the key bound to the common apps; the dashboard has loaded the list before. */
    public static CommonUseAppDialog openPanel(AppRunner runner) {
        CommonUseAppDialog.instance = null;
        CommonUseAppDialog.recentApps = null;
        runner.launch(new Intent(AppRunner.app(), HomeActivity.class));
        for (int i = 0; i < 40 && CommonUseAppDialog.recentApps == null; i++) {
            runner.runFor(50);
        }
        ShortCutUtils.handleShortcut(AppRunner.app(), "_I_think_none_will_use_this_packname__1024__:sc_common_use_app", 0);
        runner.runFor(100);
        assertSame(CommonUseAppDialog.instance, ShadowDialog.getLatestDialog());
        assertTrue(CommonUseAppDialog.instance.isShowing());
        return CommonUseAppDialog.instance;
    }

    @Test
    public void keyShowsTheMostUsedAppsAndATapLaunchesOne() throws Exception {
        MoServer.start();
        Gate.activate(AppRunner.app());
        TestApps.installNotes();
        TestApps.install(MAPS, "地图");
        TestApps.used(MAPS, 2000);
        TestApps.used(TestApps.NOTES, 9000);

        CommonUseAppDialog panel = openPanel(runner);
        assertEquals(java.util.Arrays.asList("笔记", "地图"), shown(panel));
        shadowOf(AppRunner.app()).clearNextStartedActivities();
        GridView grid = (GridView) panel.findViewById(R.id.gv_common_use_app);
        grid.performItemClick(null, 1, 0);
        assertEquals(MAPS, shadowOf(AppRunner.app()).getNextStartedActivity().getComponent());
        assertFalse(panel.isShowing());

        // the same key again shows it again, with the list it had while a fresh one loads
        TestApps.used(MAPS, 20000);
        ShortCutUtils.handleShortcut(AppRunner.app(), "_I_think_none_will_use_this_packname__1024__:sc_common_use_app", 0);
        assertTrue(panel.isShowing());
        for (int i = 0; i < 40 && !CommonUseAppDialog.recentApps.get(0).getPackageName().equals(MAPS.getPackageName()); i++) {
            Thread.sleep(50);
        }
        assertEquals(java.util.Arrays.asList("笔记", "地图"), shown(panel));
        grid.performItemClick(null, 0, 0);
        assertEquals(TestApps.NOTES, shadowOf(AppRunner.app()).getNextStartedActivity().getComponent());
    }
}
