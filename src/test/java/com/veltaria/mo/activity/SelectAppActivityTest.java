package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.ClickTypeActivity;
import com.veltaria.mo.activity.GuideButtonActivity;
import com.veltaria.mo.activity.ScanSettingActivity;
import com.veltaria.mo.activity.SelectAppActivity;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.dto.bean.ShortCutBean;
import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.utils.SettingsUtils;

import java.util.List;

import moserver.MoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SelectAppActivityTest {

    private static final String SC = "_I_think_none_will_use_this_packname__1024__:";
    private final AppRunner runner = new AppRunner();
    private Activity select;

    @Before
    public void setUp() throws Exception {
        MoServer.start();
        Gate.activate(AppRunner.app());
        select = runner.launch(new Intent(AppRunner.app(), SelectAppActivity.class).putExtra("number", 1));
        runner.runFor(200);
    }

    /** The grid cell of the function page that shows the given name. */
    private void tap(int gridId, String name, boolean longPress) {
        GridView grid = (GridView) select.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((ShortCutBean) grid.getAdapter().getItem(i)).getName())) {
                if (longPress) {
                    grid.getOnItemLongClickListener().onItemLongClick(grid, null, i, 0);
                } else {
                    grid.performItemClick(null, i, 0);
                }
                return;
            }
        }
        throw new AssertionError(name + " not in the grid");
    }

    private String stored(int slot) {
        return new ShortCutDao(AppRunner.app()).getShortPackageInfo(slot, 0).getPackageName();
    }

    @Test
    public void tappingABuiltInFunctionBindsItToTheKeyAndClosesThePicker() {
        assertEquals("设置2号键", ((android.widget.TextView) select.findViewById(R.id.tv_title)).getText().toString());
        tap(R.id.gv_utility_func, "手电筒", false);
        assertEquals(SC + "sc_light", stored(1));
        assertTrue(select.isFinishing());
    }

    @Test
    public void navigationKeysAreChosenOnTheirOwnScreen() {
        tap(R.id.gv_shortcut, "导航键", false);
        runner.runFor(200);
        Activity guide = runner.top();
        assertTrue(guide instanceof GuideButtonActivity);
        assertEquals(1, guide.getIntent().getIntExtra("number", -1));

        GridView keys = (GridView) guide.findViewById(R.id.gv_quick_file);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < keys.getAdapter().getCount(); i++) {
            names.add(((ShortCutBean) keys.getAdapter().getItem(i)).getName());
        }
        keys.performItemClick(null, names.indexOf("Home键"), 0);
        runner.runFor(100);
        assertEquals(SC + "sc_home", stored(1));
        assertTrue(guide.isFinishing());
        assertTrue(select.isFinishing());
    }

    @Test
    public void scanOpensItsSettingScreenForTheSameKey() {
        tap(R.id.gv_shortcut, "扫一扫", false);
        Intent next = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(ScanSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("number", -1));
    }

    @Test
    public void longPressInstallsALauncherShortcut() {
        tap(R.id.gv_utility_func, "手电筒", true);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qq).performClick();
        List<Intent> sent = shadowOf(AppRunner.app()).getBroadcastIntents();
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("手电筒", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(com.veltaria.mo.activity.shortcut.LightActivity.class.getName(),
                ((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
    }

    @Test
    public void clickTypeIsSavedAndTheKeyServiceRebuilt() {
        Activity clickType = runner.launch(new Intent(AppRunner.app(), ClickTypeActivity.class));
        assertTrue(clickType.findViewById(R.id.iv_single_click).isShown());
        clickType.findViewById(R.id.rl_double_click).performClick();
        assertEquals(2, SettingsUtils.getClickType(clickType));
        assertEquals(FloatWindowService.class.getName(), shadowOf(AppRunner.app()).getNextStartedService().getComponent().getClassName());
        assertTrue(clickType.isFinishing());
    }
}
