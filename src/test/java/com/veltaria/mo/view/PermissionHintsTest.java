package com.veltaria.mo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.GridView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.HomeActivity;
import com.veltaria.mo.activity.SelectAppActivity;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.activity.shortcut.WeChatActivity;
import com.veltaria.mo.dto.bean.ShortCutBean;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** The bottom sheet asking for a permission, then the floating hint that explains it over the settings page. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHintsTest {

    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() throws Exception {
        Gate.activate(AppRunner.app());
    }

    private static void setUsageAccess(int mode) {
        Context app = AppRunner.app();
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void usageAccessHintStaysOverSettingsUntilGrantedThenTheKeyIsSet() {
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        Activity select = runner.launch(new Intent(AppRunner.app(), SelectAppActivity.class).putExtra("number", 1));
        for (int id : new int[]{R.id.gv_utility_func, R.id.gv_shortcut, R.id.gv_other}) {
            GridView grid = (GridView) select.findViewById(id);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (((ShortCutBean) grid.getAdapter().getItem(i)).getPack_name().endsWith(":sc_common_use_app")) {
                    grid.performItemClick(null, i, i);
                }
            }
        }
        assertTrue(AppRunner.texts().contains("通过快捷键可打开常用应用或最近应用。使用该功能，需先打开查看应用的权限。"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(AppRunner.app()).getNextStartedActivity().getAction());
        assertTrue(AppRunner.texts().contains("2、允许查看权限"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull("still waiting", shadowOf(AppRunner.app()).getNextStartedActivity());
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(HomeActivity.class.getName(), shadowOf(AppRunner.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new ShortCutDao(select).getShortPackageInfo(1, 0).getPackageName().endsWith(":sc_common_use_app"));
        assertFalse(AppRunner.texts().contains("2、允许查看权限"));
    }

    @Test
    public void accessibilityHintGivesTheRomsStepsUntilTheUserIsBack() {
        ShadowBuild.setManufacturer("Meizu");
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(AppRunner.app().getPackageManager()).addActivityIfNotPresent(wechat);
        shadowOf(AppRunner.app().getPackageManager()).addIntentFilterForActivity(wechat,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        runner.launch(new Intent(AppRunner.app(), WeChatActivity.class));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(AppRunner.app()).getNextStartedActivity().getAction());
        String step = AppRunner.app().getString(R.string.open_the_accessibility_meizu_two);
        assertTrue(AppRunner.texts().contains(step));

        runner.launch(new Intent(AppRunner.app(), HomeActivity.class));
        assertFalse(AppRunner.texts().contains(step));
    }
}
