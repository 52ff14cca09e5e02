package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.OverlayOps;
import com.veltaria.mo.R;
import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.utils.ShortCutUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OverlayOps.class)
public class NewGuideActivityTest {

    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() throws Exception {
        Gate.activate(AppRunner.app());
        setOverlay(AppOpsManager.MODE_IGNORED);
    }

    @After
    public void tearDown() {
        if (ShortCutUtils.permissionDialog != null) {
            ShortCutUtils.permissionDialog.hide();
            ShortCutUtils.permissionDialog = null;
        }
    }

    private static void setOverlay(int mode) {
        Context app = AppRunner.app();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(24, Process.myUid(), app.getPackageName(), mode);
    }

    private Activity openAndTapGoToOpen() {
        Activity guide = runner.launch(new Intent(AppRunner.app(), NewGuideActivity.class));
        guide.findViewById(R.id.tv_goto_open).performClick();
        return guide;
    }

    @Test
    public void huaweiGuideOpensTheOverlaySettingsAndGoesHomeOnceGranted() {
        ShadowBuild.setManufacturer("HUAWEI");
        Activity guide = openAndTapGoToOpen();

        Intent settings = shadowOf(guide).getNextStartedActivity();
        assertEquals("com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity", settings.getComponent().getClassName());
        assertEquals(2, AppRunner.windows().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull("still polling", shadowOf(guide).getNextStartedActivity());

        setOverlay(AppOpsManager.MODE_ALLOWED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("back", home.getAction());
        assertNull(ShortCutUtils.permissionDialog);
    }

    @Test
    public void oppoGuideGoesThroughItsStepsDialogAndReturningChecksThePermission() {
        ShadowBuild.setManufacturer("OPPO");
        ActivityController<NewGuideActivity> controller = Robolectric.buildActivity(NewGuideActivity.class).setup();
        Activity guide = controller.get();
        guide.findViewById(R.id.tv_goto_open).performClick();
        assertTrue(AppRunner.texts().contains("1、点击“去设置”\n2、找到“魔屏”，打开“悬浮窗”开关"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity",
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // Back from settings still without the permission: a toast, the guide stays.
        controller.pause().resume();
        assertTrue(ShadowToast.showedToast(AppRunner.app().getString(R.string.float_toast_open_fail)));
        assertTrue(!guide.isFinishing());

        guide.findViewById(R.id.tv_goto_open).performClick();
        setOverlay(AppOpsManager.MODE_ALLOWED);
        shadowOf(AppRunner.app()).clearStartedServices();
        controller.pause().resume();
        assertEquals(FloatWindowService.class.getName(), shadowOf(AppRunner.app()).getNextStartedService().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
