package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.shortcut.GameHelpShortActivity;
import com.veltaria.mo.service.FloatWindowService;

import moserver.MoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameHelpActivityTest {

    private final AppRunner runner = new AppRunner();
    private ServiceController<FloatWindowService> service;

    @Before
    public void setUp() throws Exception {
        MoServer.start();
        Gate.activate(AppRunner.app());
        install("com.tencent.tmgp.sgame", "王者荣耀");
        com.veltaria.mo.TestApps.installNotes();
        service = Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.publicSourceDir = "/data/app/" + pkg + ".apk";
        shadowOf(AppRunner.app().getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(AppRunner.app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(AppRunner.app().getPackageManager()).addIntentFilterForActivity(launcher, main);
    }

    private static List<Object> games(GridView grid) {
        List<Object> out = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            out.add(adapter.getItem(i));
        }
        return out;
    }

    @Test
    public void helperListsTheServerTypedGamesAndAddsAPickedApp() {
        runner.launch(new Intent(AppRunner.app(), GameHelpShortActivity.class));
        runner.runFor(2500);
        GameHelpActivity helper = (GameHelpActivity) runner.top();
        GridView grid = (GridView) helper.findViewById(R.id.gridview);
        assertEquals(List.of("com.tencent.tmgp.sgame"), games(grid));

        int addTile = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(addTile), addTile, 0);
        runner.runFor(200);
        AddGameActivity picker = (AddGameActivity) runner.top();
        GridView apps = (GridView) picker.findViewById(R.id.gv_add_game);
        int notes = -1;
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if ("com.example.notes".equals(((com.veltaria.mo.dto.bean.AppInfoBean) apps.getAdapter().getItem(i)).packageName)) {
                notes = i;
            }
            assertFalse("com.tencent.tmgp.sgame".equals(((com.veltaria.mo.dto.bean.AppInfoBean) apps.getAdapter().getItem(i)).packageName));
        }
        apps.performItemClick(null, notes, 0);
        assertTrue(picker.isFinishing());
        shadowOf(helper).receiveResult(new Intent(helper, AddGameActivity.class), shadowOf(picker).getResultCode(), null);
        assertEquals(List.of("com.tencent.tmgp.sgame", "com.example.notes"), games(grid));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("com.tencent.tmgp.sgame", shadowOf(AppRunner.app()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void anUninstalledGameStaysDeletableInEditModeAndAnEmptyListStaysOutOfIt() {
        runner.launch(new Intent(AppRunner.app(), GameHelpShortActivity.class));
        runner.runFor(2500);
        GridView grid = (GridView) runner.top().findViewById(R.id.gridview);
        shadowOf(AppRunner.app().getPackageManager()).removePackage("com.tencent.tmgp.sgame");
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        runner.runFor(200);
        grid.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        runner.runFor(200);
        assertEquals(1, grid.getAdapter().getCount());

        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        runner.runFor(200);
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.iv_delete).getVisibility());
    }
}
